// Stand-in for the provider's web API (its sign-in, billing and data server cannot be had). One
// server answers every host the code names (stubs/hosts points them at this machine): HTTPS on
// 443 with the build's keytool certificate (target/stub.p12), HTTP on 80, and port 22 for the
// server-latency probe, which only connects. The data syncs page through provider-data.txt;
// accounts, devices, SMS, call records, plans and hotspots live in this instance's memory. Query
// names match in any case, passwords (MD5 hex) in any case; the partner name and password
// placeholders are not checked.
package com.meltaria.voip.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the app's requests from in-memory state: start loads each bracketed section of the data
 * file as a table of semicolon-separated rows, then binds the servers, which route every request
 * to serve. serve merges the URL query and any posted form into one map with lower-cased,
 * URL-decoded keys and passes it to answer, which pages a table path by lastupdate and page, or
 * else handles the path for the account named by username and userpwd. A map reply goes out as
 * JSON, a string as plain text, and null as a 404. The public test methods change the same
 * accounts, and most need the named account to exist.
 */
public final class ProviderApi {
    static final int PAGE = 50;

    /** A sync path: its count and list labels and its rows (field name to value). */
    static final class Table {
        String count, list;
        final List<Map<String, String>> rows = new ArrayList<>();
    }

    static final class Account {
        String name, pwd, email, country, phone, key, pushId = "";
        long balance; // thousandths of a US dollar
        final List<Map<String, String>> texts = new ArrayList<>(); // SMS received for this user
        final List<Map<String, String>> sent = new ArrayList<>(); // SMS this user sent
        final Map<String, String> dids = new HashMap<>(); // contact number to its conversation's DID
        final List<Map<String, String>> plans = new ArrayList<>(); // minute plans the user bought
        final List<Map<String, String>> cdr = new ArrayList<>(); // call records, oldest first
    }

    final Map<String, Table> tables = new HashMap<>();
    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, Account> devices = new HashMap<>();
    final Map<String, Account> didOwners = new HashMap<>();
    private long nextDid = 15550100000L;
    /** Amounts offered for a purchase (thousandths of a US dollar), and promo codes with their bonus in percent. */
    final List<Long> offers = new ArrayList<>(Arrays.asList(10000L, 25000L, 50000L));
    final Map<String, Integer> promos = new HashMap<>(Map.of("SPRING10", 10));
    /** Wi-Fi hotspots users registered, in order (apiCode, SSID, MAC, long, lat, QoS, lastUpd, isDeleted, isSecure, address, owner). */
    final List<Map<String, String>> hotspots = new ArrayList<>();
    /** The card processor declines every card until a test accepts them. */
    private boolean cardsAccepted;
    private final List<HttpServer> servers = new ArrayList<>();

    /** Starts a fresh server with the data file and no accounts (paths from the project root). */
    public static ProviderApi start() throws Exception {
        final ProviderApi api = new ProviderApi();
        api.load("stubs/api-server/provider-data.txt");
        final KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/stub.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        final SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        api.servers.add(https);
        api.servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
        try {
            api.servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", 22), 0));
        } catch (java.net.BindException e) {
            // a server of this machine already answers the probe on port 22
        }
        for (HttpServer s : api.servers) {
            s.createContext("/", api::serve);
            s.start();
        }
        return api;
    }

    public void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
    }

    public boolean hasAccount(String name) {
        return accounts.containsKey(name);
    }

    public String pushId(String name) {
        return accounts.get(name).pushId;
    }

    /** A text from the phone network arrives for a user (the provider then pushes it): its apiCode. */
    public synchronized String receiveSms(String name, String from, String text) throws IOException {
        final List<Map<String, String>> texts = accounts.get(name).texts;
        final Map<String, String> sms = new LinkedHashMap<>();
        sms.put("modifiedDate", Long.toString(System.currentTimeMillis() / 1000));
        sms.put("contactNumber", from);
        sms.put("message", java.net.URLEncoder.encode(text, "UTF-8"));
        sms.put("apiCode", name + "-" + (texts.size() + 1));
        sms.put("isDeleted", "0");
        texts.add(sms);
        return sms.get("apiCode");
    }

    /** The phone network's part: an SMS from a number to a DID. False when no user holds the DID. */
    public synchronized boolean incomingSms(String did, String from, String text) throws IOException {
        final Account owner = didOwners.get(did);
        if (owner == null) {
            return false;
        }
        receiveSms(owner.name, from, text);
        return true;
    }

    /** What a user sent, oldest first ("to number: text"), deleted conversations left out. */
    public synchronized List<String> sentSms(String name) {
        final List<String> all = new ArrayList<>();
        for (Map<String, String> sms : accounts.get(name).sent) {
            if (sms.get("isDeleted").equals("0")) {
                all.add("to " + sms.get("contactNumber") + ": " + sms.get("message"));
            }
        }
        return all;
    }

    public long balance(String name) {
        return accounts.get(name).balance;
    }

    /** From now on the card processor charges the cards it is given. */
    public void acceptCards() {
        cardsAccepted = true;
    }

    /** A minute plan bought by the user (a test's own call): valid from start to end, epoch seconds. */
    public void addPlan(String name, String plan, long start, long end, int inMinutes, int outMinutes) {
        final Map<String, String> p = new LinkedHashMap<>();
        p.put("planName", plan);
        p.put("planStartDate", Long.toString(start));
        p.put("planEndDate", Long.toString(end));
        p.put("planInMinutes", Integer.toString(inMinutes));
        p.put("planOutMinutes", Integer.toString(outMinutes));
        p.put("planInMinutesRem", Integer.toString(inMinutes));
        p.put("planOutMinutesRem", Integer.toString(outMinutes));
        accounts.get(name).plans.add(p);
    }

    /**
     * The SIP switch's part: a call of the user to a number lasted so many seconds. It is rated by
     * the country whose telephony or area code starts the number and charged to the balance.
     */
    public synchronized void callMade(String name, String destination, long seconds) {
        final Account acc = accounts.get(name);
        String iso = "", code = "";
        for (Map<String, String> c : tables.get("/updatecountries").rows) {
            final List<String> prefixes = new ArrayList<>(List.of(c.get("telephonyCode")));
            for (Map<String, String> a : tables.get("/updateareacodes").rows) {
                if (a.get("countryId").equals(c.get("apiCode"))) {
                    prefixes.add(a.get("completeAreacode"));
                }
            }
            for (String prefix : prefixes) {
                if (destination.startsWith(prefix) && prefix.length() > code.length()) {
                    iso = c.get("countryIso");
                    code = prefix;
                }
            }
        }
        long rate = 0;
        for (Map<String, String> r : tables.get("/updaterates").rows) {
            if (r.get("countryIso").equals(iso)) {
                rate = Long.parseLong(r.get("partnerRate"));
                break;
            }
        }
        final long minutes = (seconds + 59) / 60; // billed by the started minute
        final long cost = rate * minutes;
        acc.balance -= cost;
        final Map<String, String> m = new LinkedHashMap<>();
        final long last = acc.cdr.isEmpty() ? 0 : Long.parseLong(acc.cdr.get(acc.cdr.size() - 1).get("date"));
        m.put("date", Long.toString(Math.max(System.currentTimeMillis() / 1000, last + 1)));
        m.put("source", acc.phone);
        m.put("destination", destination);
        m.put("duration", Long.toString(minutes));
        m.put("callType", "2");
        m.put("rate", Long.toString(rate));
        m.put("cost", Long.toString(cost));
        m.put("countryISO", iso);
        acc.cdr.add(m);
    }

    /** A call the provider billed to the account (callType 2 outbound, 4 inbound; cost in thousandths of a dollar). */
    public synchronized void call(String name, long date, int callType, String source, String destination, int minutes, long cost, String iso) {
        final Map<String, String> call = new LinkedHashMap<>();
        call.put("date", Long.toString(date));
        call.put("source", source);
        call.put("destination", destination);
        call.put("duration", Integer.toString(minutes));
        call.put("callType", Integer.toString(callType));
        call.put("rate", Long.toString(cost / Math.max(1, minutes)));
        call.put("cost", Long.toString(cost));
        call.put("countryISO", iso);
        final List<Map<String, String>> cdr = accounts.get(name).cdr;
        cdr.add(call);
        cdr.sort((a, b) -> Long.compare(Long.parseLong(a.get("date")), Long.parseLong(b.get("date"))));
    }

    /** The account's e-mail, password hash and country, or null when there is no such account. */
    public String[] account(String name) {
        final Account acc = accounts.get(name);
        return acc == null ? null : new String[] { acc.email, acc.pwd, acc.country };
    }

    public int calls(String name) {
        return accounts.get(name).cdr.size();
    }

    /** Credits a user's balance (thousandths of a US dollar), as a payment would. */
    public synchronized void credit(String name, long amount) {
        accounts.get(name).balance += amount;
    }

    private void load(String file) throws IOException {
        Table table = null;
        String[] fields = null;
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[")) {
                final String[] head = line.substring(1, line.length() - 1).split(" ");
                table = new Table();
                table.count = head[1];
                table.list = head[2];
                tables.put(head[0].toLowerCase(), table);
                fields = null;
            } else if (fields == null) {
                fields = line.split(";");
            } else {
                final String[] values = line.split(";", -1);
                final Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < fields.length; i++) {
                    row.put(fields[i], values[i]);
                }
                table.rows.add(row);
            }
        }
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        final Map<String, String> q = new HashMap<>();
        final String raw = ex.getRequestURI().getRawQuery();
        final String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8); // a POSTed form
        for (String pair : ((raw == null ? "" : raw) + "&" + form).split("&")) {
            final int eq = pair.indexOf('=');
            final String key = (eq < 0 ? pair : pair.substring(0, eq)).toLowerCase();
            final String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(key, URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException e) {
                q.put(key, value); // a stray "%" as the app sent it
            }
        }
        final Object answer = answer(ex.getRequestURI().getPath().toLowerCase(), q);
        final String text = answer == null ? "not found" : answer instanceof String ? (String) answer : json(answer);
        final byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer instanceof Map ? "application/json; charset=utf-8" : "text/plain");
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer to one request, as a map for JSON or a plain text, or null for an unknown path. */
    Object answer(String path, Map<String, String> q) {
        final Table table = tables.get(path);
        if (table != null) {
            return page(table, q);
        }
        final Account acc = accounts.get(q.getOrDefault("username", ""));
        final boolean signedIn = acc != null && acc.pwd.equalsIgnoreCase(q.getOrDefault("userpwd", ""));
        switch (path) {
        // Wi-Fi hotspots of the older screens: kept by position and owner
        case "/updatehotspots":
            // the hotspots of the area changed since lastupdate (that second included), deleted ones flagged
            if (!signedIn) {
                return reply("8", "invalid login");
            }
            final List<Map<String, String>> area = new ArrayList<>();
            for (Map<String, String> h : hotspots) {
                final double lng = Double.parseDouble(h.get("long")), lat = Double.parseDouble(h.get("lat"));
                if (Long.parseLong(h.get("lastUpd")) >= number(q.get("lastupdate"))
                        && lng >= decimal(q.get("topleftlong")) && lng <= decimal(q.get("bottomrightlong"))
                        && lat <= decimal(q.get("topleftlat")) && lat >= decimal(q.get("bottomrightlat"))) {
                    area.add(h);
                }
            }
            final int perPage = (int) Math.max(1, number(q.getOrDefault("pagesize", Integer.toString(PAGE))));
            final List<Map<String, String>> spots = page(area, q, perPage);
            final Map<String, Object> found = reply("0", "ok");
            found.put("hotspotCount", Integer.toString(spots.size()));
            found.put("hotspotDetails", spots);
            return found;
        case "/isexistinghotspot":
            final Map<String, Object> exists = reply("0", "ok");
            exists.put("isExisting", Boolean.toString(hotspot(null, q.getOrDefault("ssid", "")) != null));
            return exists;
        case "/registerhotspot":
            if (!signedIn) {
                return reply("8", "invalid login");
            }
            if (hotspot(null, q.getOrDefault("ssid", "")) != null) {
                return reply("3", "ssid already registered");
            }
            final Map<String, String> spot = new LinkedHashMap<>();
            spot.put("apiCode", Integer.toString(hotspots.size() + 1));
            spot.put("SSID", q.getOrDefault("ssid", ""));
            spot.put("MAC", q.getOrDefault("mac", "0"));
            spot.put("long", Double.toString(decimal(q.get("longitude"))));
            spot.put("lat", Double.toString(decimal(q.get("latitude"))));
            spot.put("QoS", "0"); // no quality measured yet
            spot.put("isSecure", Boolean.toString(Boolean.parseBoolean(q.get("issecure"))));
            spot.put("lastUpd", Long.toString(System.currentTimeMillis() / 1000));
            spot.put("isDeleted", "0");
            for (String part : Arrays.asList("street", "city", "region", "country")) {
                spot.put(part, q.getOrDefault(part, ""));
            }
            spot.put("owner", acc.name);
            hotspots.add(spot);
            return reply("0", "hotspot registered");
        case "/getmyhotspots":
            if (!signedIn) {
                return reply("8", "invalid login");
            }
            final List<Map<String, String>> mine = new ArrayList<>();
            for (Map<String, String> h : hotspots) {
                if (h.get("owner").equals(acc.name) && h.get("isDeleted").equals("0")) {
                    mine.add(h);
                }
            }
            final Map<String, Object> own = reply("0", "ok");
            own.put("hotspotCount", Integer.toString(mine.size()));
            own.put("hotspotDetails", mine);
            return own;
        case "/modifyhotspot":
            final Map<String, String> changed = signedIn ? hotspot(acc.name, q.getOrDefault("ssid", "")) : null;
            if (changed == null) {
                return reply(signedIn ? "4" : "8", signedIn ? "no such hotspot of yours" : "invalid login");
            }
            if (Boolean.parseBoolean(q.get("todelete"))) {
                changed.put("isDeleted", "1");
            }
            for (String[] f : new String[][] { { "newlatitude", "lat" }, { "newlongitude", "long" }, { "newssid", "SSID" },
                    { "newissecure", "isSecure" }, { "newmac", "MAC" }, { "newstreet", "street" }, { "newcity", "city" }, { "newregion", "region" },
                    { "newcountry", "country" } }) {
                if (q.containsKey(f[0])) {
                    changed.put(f[1], q.get(f[0]));
                }
            }
            changed.put("lastUpd", Long.toString(System.currentTimeMillis() / 1000));
            return reply("0", "hotspot modified");
        // end of the Wi-Fi hotspots
        case "/register":
            final String name = q.getOrDefault("username", "");
            if (name.isEmpty() || acc != null) {
                return reply("7", "nickname unavailable");
            }
            final Account created = new Account();
            created.name = name;
            created.pwd = q.getOrDefault("userpwd", "");
            created.email = q.getOrDefault("email", "");
            created.country = q.getOrDefault("usercountry", "");
            created.phone = q.getOrDefault("phonenumber", "");
            created.key = UUID.randomUUID().toString();
            accounts.put(name, created);
            return signIn(created, q, "account created");
        case "/login":
        case "/initlogin":
            return signedIn ? signIn(acc, q, "welcome back") : reply("8", "invalid login");
        case "/getdeviceinfo":
            final Account owner = devices.get(q.getOrDefault("deviceid", ""));
            if (owner == null) {
                return reply("1", "unknown device");
            }
            final Map<String, Object> info = reply("0", "known device");
            info.put("username", owner.name);
            info.put("email", owner.email);
            info.put("country", owner.country);
            return info;
        case "/updatepushid":
            if (acc == null) {
                return reply("8", "unknown user");
            }
            acc.pushId = q.getOrDefault("pushid", "");
            return reply("0", "push id saved");
        case "/getbalance":
            if (!signedIn) {
                return reply("8", "invalid login");
            }
            final Map<String, Object> bal = reply("0", "balance");
            bal.put("details", Map.of("prepaid", Long.toString(acc.balance), "plans", acc.plans));
            return bal;
        case "/updatereceivesms":
            // the texts received since lastupdate (that second included), PAGE a page
            if (!signedIn) {
                return reply("8", "invalid login");
            }
            final List<Map<String, String>> texts = new ArrayList<>();
            for (Map<String, String> sms : acc.texts) {
                if (Long.parseLong(sms.get("modifiedDate")) >= number(q.get("lastupdate"))) {
                    texts.add(sms);
                }
            }
            final List<Map<String, String>> textsPage = page(texts, q, PAGE);
            final Map<String, Object> received = reply("0", "ok");
            received.put("smsCount", Integer.toString(textsPage.size()));
            received.put("smsDetails", textsPage);
            return received;
        // SMS (/sendSMS, /sendInviteSMS, /deleteContactSMS, /deleteContact; /updatereceivesms is
        // above): each conversation of a user goes through a DID of its own, given on the first
        // send; a deleted conversation's received SMS are listed as deleted.
        case "/sendsms":
        case "/sendinvitesms":
            final String to = q.getOrDefault("contactnumber", "");
            if (!signedIn) {
                return reply("8", "invalid login");
            }
            if (!to.matches("[0-9]{8,}") || q.getOrDefault("message", "").isEmpty()) {
                return reply("3", "invalid number or empty message");
            }
            if (!acc.dids.containsKey(to)) {
                final String did = Long.toString(nextDid++);
                acc.dids.put(to, did);
                didOwners.put(did, acc);
            }
            acc.sent.add(new HashMap<>(Map.of("contactNumber", to, "message", q.get("message"), "isDeleted", "0")));
            final Map<String, Object> sent = reply("0", "sms sent");
            sent.put("didNumber", acc.dids.get(to));
            return sent;
        case "/deletecontactsms":
            if (!signedIn) {
                return reply("8", "invalid login");
            }
            for (List<Map<String, String>> list : Arrays.asList(acc.sent, acc.texts)) {
                for (Map<String, String> sms : list) {
                    if (sms.get("contactNumber").equals(q.getOrDefault("contactnumber", ""))) {
                        sms.put("isDeleted", "1");
                    }
                }
            }
            return reply("0", "conversation deleted");
        case "/deletecontact":
            if (!signedIn) {
                return reply("8", "invalid login");
            }
            final String freed = acc.dids.remove(q.getOrDefault("contactnumber", ""));
            if (freed == null) {
                return reply("4", "unknown contact");
            }
            didOwners.remove(freed);
            return reply("0", "contact deleted");
        case "/validatepromocode":
            if (!signedIn) {
                return reply("8", "invalid login");
            }
            final String promo = q.getOrDefault("promo", "");
            final Integer percent = promos.get(promo);
            if (!promo.isEmpty() && percent == null) {
                return reply("5", "unknown promo code");
            }
            final List<Map<String, String>> payments = new ArrayList<>();
            for (long amount : offers) {
                payments.add(Map.of("amount", Long.toString(amount), "type", percent == null ? "0" : "1",
                        "bonus", Long.toString(percent == null ? 0 : amount * percent / 100)));
            }
            final Map<String, Object> offer = reply("0", percent == null ? "amounts" : "promo code valid");
            offer.put("paymentsCount", Integer.toString(payments.size()));
            offer.put("payments", payments);
            return offer;
        case "/pay_by_https.rhtml":
            final Account payer = accounts.get(q.getOrDefault("l", ""));
            if (payer == null || !payer.pwd.equalsIgnoreCase(q.getOrDefault("p", ""))) {
                return "DECLINED: invalid login";
            }
            if (!cardsAccepted) {
                return "DECLINED: card refused";
            }
            final double amount, total, taxes;
            try {
                amount = Double.parseDouble(q.getOrDefault("amount", ""));
                total = Double.parseDouble(q.getOrDefault("total", ""));
                taxes = Double.parseDouble(q.getOrDefault("gst", "0")) + Double.parseDouble(q.getOrDefault("hst", "0"))
                        + Double.parseDouble(q.getOrDefault("tvq", "0"));
            } catch (NumberFormatException e) {
                return "DECLINED: bad amounts";
            }
            if (Math.abs(amount + taxes - total) > 0.015) {
                return "DECLINED: taxes do not add up to the total";
            }
            final long paid = Math.round(amount * 1000);
            final Integer bonus = promos.get(q.getOrDefault("promo", ""));
            payer.balance += paid + (bonus == null ? 0 : paid * bonus / 100);
            return "SUCCESS: payment received";
        case "/newlogin":
            if (!signedIn) {
                return reply("8", "invalid original login");
            }
            final String newName = q.getOrDefault("newusername", "");
            if (!newName.isEmpty() && !newName.equals(acc.name)) {
                if (accounts.containsKey(newName)) {
                    return reply("7", "nickname unavailable");
                }
                accounts.remove(acc.name);
                acc.name = newName;
                accounts.put(newName, acc);
            }
            if (!q.getOrDefault("newuserpwd", "").isEmpty()) {
                acc.pwd = q.get("newuserpwd");
            }
            if (q.containsKey("newemail")) {
                acc.email = q.get("newemail");
            }
            if (q.containsKey("usercountry")) {
                acc.country = q.get("usercountry");
            }
            return reply("0", "account changed");
        // A contact called or texted gets a DID of its own on first use; /updateContacts lists
        // them. /updatecdr lists the user's calls after lastupdate, pagesize a page in the order
        // asked; /deleteHistory clears them.
        case "/getdidnewcontact":
            final String contact = q.getOrDefault("contactnumber", "");
            if (!signedIn) {
                return reply("8", "invalid login");
            }
            if (!contact.matches("[0-9]{8,}")) {
                return reply("3", "invalid number");
            }
            if (!acc.dids.containsKey(contact)) {
                final String did = Long.toString(nextDid++);
                acc.dids.put(contact, did);
                didOwners.put(did, acc);
            }
            final Map<String, Object> didAnswer = reply("0", "did");
            didAnswer.put("didNumber", acc.dids.get(contact));
            return didAnswer;
        case "/updatecontacts":
            if (!signedIn) {
                return reply("8", "invalid login");
            }
            final List<Map<String, String>> contacts = new ArrayList<>();
            for (Map.Entry<String, String> e : acc.dids.entrySet()) {
                final Map<String, String> c = new LinkedHashMap<>();
                c.put("apiCode", e.getValue());
                c.put("contactNumber", e.getKey());
                c.put("didNumber", e.getValue());
                c.put("modifiedDate", Long.toString(System.currentTimeMillis() / 1000));
                c.put("isDeleted", "0");
                c.put("contactName", "");
                contacts.add(c);
            }
            final List<Map<String, String>> contactsPage = page(contacts, q, 49);
            final Map<String, Object> book = reply("0", "ok");
            book.put("contactsCount", Integer.toString(contactsPage.size()));
            book.put("contactsDetails", contactsPage);
            return book;
        case "/updatecdr":
            if (!signedIn) {
                return reply("8", "invalid login");
            }
            final List<Map<String, String>> calls = new ArrayList<>();
            for (Map<String, String> m : acc.cdr) {
                if (Long.parseLong(m.get("date")) > number(q.get("lastupdate"))) {
                    calls.add("DESC".equalsIgnoreCase(q.get("sorting")) ? 0 : calls.size(), m);
                }
            }
            final List<Map<String, String>> callsPage = page(calls, q, (int) Math.max(1, number(q.get("pagesize"))));
            final Map<String, Object> cdr = reply("0", "ok");
            cdr.put("CDRCount", Integer.toString(callsPage.size()));
            cdr.put("CDRDetails", callsPage);
            return cdr;
        case "/deletehistory":
            if (!signedIn) {
                return reply("8", "invalid login");
            }
            acc.cdr.clear();
            return reply("0", "history deleted");
        default:
            return null;
        }
    }

    /** Binds the device ids the app sent to the account and answers with its fields. */
    private Map<String, Object> signIn(Account acc, Map<String, String> q, String message) {
        for (String id : Arrays.asList(q.get("deviceid"), q.get("newdeviceid"))) {
            if (id != null && !id.isEmpty()) {
                devices.put(id, acc);
            }
        }
        final Map<String, Object> m = reply("0", message);
        m.put("userkey", acc.key);
        m.put("VOIPNumber", acc.phone);
        m.put("balance", Long.toString(acc.balance));
        m.put("deposit", Long.toString(acc.balance));
        return m;
    }

    /** The rows changed after lastupdate, the page-th block of PAGE of them. */
    private Map<String, Object> page(Table table, Map<String, String> q) {
        final long since = number(q.get("lastupdate"));
        final List<Map<String, String>> changed = new ArrayList<>();
        for (Map<String, String> row : table.rows) {
            if (Long.parseLong(row.get("updateDate")) > since) {
                changed.add(row);
            }
        }
        final List<Map<String, String>> rows = page(changed, q, PAGE);
        final Map<String, Object> m = reply("0", "ok");
        m.put(table.count, Integer.toString(rows.size()));
        m.put(table.list, rows);
        return m;
    }

    /** The block of rows the query's page number asks for, perPage a page. */
    private static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> q, int perPage) {
        final int from = (int) Math.min(rows.size(), number(q.get("page")) * perPage);
        return rows.subList(from, Math.min(rows.size(), from + perPage));
    }

    /** The registered hotspot of that SSID (of that owner, or of anyone when owner is null), not deleted. */
    private Map<String, String> hotspot(String owner, String ssid) {
        for (Map<String, String> h : hotspots) {
            if (h.get("SSID").equals(ssid) && h.get("isDeleted").equals("0") && (owner == null || h.get("owner").equals(owner))) {
                return h;
            }
        }
        return null;
    }

    private static double decimal(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static long number(String s) {
        try {
            return Math.max(0, Long.parseLong(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> reply(String code, String message) {
        final Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        return m;
    }

    static String json(Object o) {
        final StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List) {
            for (Object e : (List<?>) o) {
                b.append(b.length() == 0 ? "[" : ",").append(json(e));
            }
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        for (char c : String.valueOf(o).toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return "\"" + b + "\"";
    }
}
