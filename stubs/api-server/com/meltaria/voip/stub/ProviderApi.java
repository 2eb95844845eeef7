// Stand-in for the provider's web API (its sign-in, billing and data server cannot be had). One
// server answers every host the code names (stubs/hosts points them at this machine): HTTPS on
// 443 with the build's keytool certificate (target/stub.p12), HTTP on 80, and port 22 for the
// server-latency probe, which only connects. The data syncs page through provider-data.txt;
// accounts and devices live in this instance's memory. Query names match in any case, passwords
// (MD5 hex) in any case; the partner name and password placeholders are not checked.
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
        final List<Map<String, String>> calls = new ArrayList<>(); // the call records the provider billed
    }

    final Map<String, Table> tables = new HashMap<>();
    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, Account> devices = new HashMap<>();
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

    /** A call the provider billed to the account (callType 2 outbound, 4 inbound; cost in thousandths of a dollar). */
    public void call(String name, long date, int callType, String source, String destination, int minutes, long cost, String iso) {
        final Map<String, String> call = new LinkedHashMap<>();
        call.put("date", Long.toString(date));
        call.put("source", source);
        call.put("destination", destination);
        call.put("duration", Integer.toString(minutes));
        call.put("callType", Integer.toString(callType));
        call.put("rate", Long.toString(cost / Math.max(1, minutes)));
        call.put("cost", Long.toString(cost));
        call.put("countryISO", iso);
        accounts.get(name).calls.add(call);
    }

    /** Sets the account's balance, as the provider's billing does (thousandths of a dollar). */
    public void balance(String name, long thousandths) {
        accounts.get(name).balance = thousandths;
    }

    /** The account's e-mail, password hash and country, or null when there is no such account. */
    public String[] account(String name) {
        final Account acc = accounts.get(name);
        return acc == null ? null : new String[] { acc.email, acc.pwd, acc.country };
    }

    public int calls(String name) {
        return accounts.get(name).calls.size();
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
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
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
        final byte[] body = (answer == null ? "not found" : json(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer to one request, as a map for JSON, or null for an unknown path. */
    Object answer(String path, Map<String, String> q) {
        final Table table = tables.get(path);
        if (table != null) {
            return page(table, q);
        }
        final Account acc = accounts.get(q.getOrDefault("username", ""));
        final boolean signedIn = acc != null && acc.pwd.equalsIgnoreCase(q.getOrDefault("userpwd", ""));
        final Object forHelpMenu = account(path, q, acc, signedIn);
        if (forHelpMenu != null) {
            return forHelpMenu;
        }
        switch (path) {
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
            bal.put("details", Map.of("prepaid", Long.toString(acc.balance)));
            return bal;
        default:
            return null;
        }
    }

    /** The help menu's screens: call history and account changes. */
    private Object account(String path, Map<String, String> q, Account acc, boolean signedIn) {
        switch (path) {
        case "/updatecdr":
            if (!signedIn) {
                return reply("8", "invalid login");
            }
            final long since = number(q.get("lastupdate"));
            final List<Map<String, String>> newer = new ArrayList<>();
            for (Map<String, String> call : acc.calls) {
                if (Long.parseLong(call.get("date")) > since) {
                    newer.add(call);
                }
            }
            newer.sort((a, b) -> Long.compare(Long.parseLong(a.get("date")), Long.parseLong(b.get("date"))));
            if (!"ASC".equalsIgnoreCase(q.get("sorting"))) {
                java.util.Collections.reverse(newer);
            }
            final int size = (int) Math.max(1, number(q.get("pagesize")));
            final int from = (int) Math.min(newer.size(), number(q.get("page")) * size);
            final Map<String, Object> cdr = reply("0", "ok");
            cdr.put("CDRDetails", newer.subList(from, Math.min(newer.size(), from + size)));
            cdr.put("CDRCount", Integer.toString(Math.min(newer.size(), from + size) - from));
            return cdr;
        case "/deletehistory":
            if (!signedIn) {
                return reply("8", "invalid login");
            }
            acc.calls.clear();
            return reply("0", "history deleted");
        case "/newlogin":
            if (!signedIn) {
                return reply("8", "invalid login");
            }
            final String newName = q.getOrDefault("newusername", "");
            if (!newName.isEmpty() && accounts.containsKey(newName)) {
                return reply("7", "nickname unavailable");
            }
            if (!newName.isEmpty()) {
                accounts.remove(acc.name);
                acc.name = newName;
                accounts.put(newName, acc);
            }
            acc.pwd = q.getOrDefault("newuserpwd", "").isEmpty() ? acc.pwd : q.get("newuserpwd");
            acc.email = q.getOrDefault("newemail", acc.email);
            acc.country = q.getOrDefault("usercountry", acc.country);
            return reply("0", "account updated");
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
        final int from = (int) Math.min(changed.size(), number(q.get("page")) * PAGE);
        final List<Map<String, String>> rows = changed.subList(from, Math.min(changed.size(), from + PAGE));
        final Map<String, Object> m = reply("0", "ok");
        m.put(table.count, Integer.toString(rows.size()));
        m.put(table.list, rows);
        return m;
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
