/*
 * Exercises each entry of the dialer's help menu under Robolectric against the test server. pick()
 * opens the menu from the call bar's first child, finds a row by its string resource, taps it and
 * returns the activity that started. It returns null when the item only shows a dialog or sends an
 * intent with no component. Tests seed calls, credit and account data on the server, then
 * restart() relaunches the program so the dialer pulls that data into the local tables before a
 * screen is read. Default preferences are shared with the code under test, so values the screens
 * save can be asserted directly.
 */
package com.meltaria.voip.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.meltaria.voip.ApiServer;
import com.meltaria.voip.PhoneBook;
import com.meltaria.voip.R;
import com.meltaria.voip.host.Host;
import com.meltaria.voip.splash.Splash;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.PasswordHasher;
import com.meltaria.voip.ui.CountryCodeTab;
import com.meltaria.voip.ui.InboundCallHistoryFragment;
import com.meltaria.voip.ui.InfoCDR;
import com.meltaria.voip.ui.Myaccount;
import com.meltaria.voip.ui.InfoAbout;
import com.meltaria.voip.ui.PrefsNetwork;
import com.meltaria.voip.ui.SipHome;
import com.meltaria.voip.ui.welcome.HowitIncoming_x;
import com.meltaria.voip.ui.welcome.Welcome_x;
import com.meltaria.voip.utils.SettingsStore;
import com.meltaria.voip.ui.buy.BuyChooser;
import com.meltaria.voip.ui.rates.InfoRatesDID;
import com.meltaria.voip.ui.rates.InfoTabRates;
import com.meltaria.voip.ui.rates.RatesDialogDID;
import com.meltaria.voip.ui.Tabfav;
import com.meltaria.voip.widgets.DialerCallBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpMenuTest {
    @Rule public ApiServer server = new ApiServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * restart() replaces this field, so the helpers always act on the current dialer.
     */
    private SipHome home;

    @Before
    public void signUp() throws Exception {
        // Every test begins signed up; the activity returned is the dialer.
        home = (SipHome) server.signUp("alice1", "secret1", "alice@mail.example");
    }

    /** Opens the help menu from the dialer's help button and picks the item showing the text given. */
    private Activity pick(int text) throws Exception {
        ((DialerCallBar) home.findViewById(R.id.dialerCallBar)).getChildAt(0).performClick();
        server.settle();
        // The menu is a dialog fragment tagged "dialog"; each list item is a HelpItem compared by
        // its text resource id.
        final HelpMenuDialog menu = (HelpMenuDialog) home.getSupportFragmentManager().findFragmentByTag("dialog");
        final ListView list = menu.getDialog().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((HelpItem) list.getAdapter().getItem(i)).textRes == text) {
                list.performItemClick(null, i, i);
                server.host.settle(3000);
                // Peeking leaves the intent queued. An intent without a component, such as a
                // chooser or a web link, makes pick return null, and external() can still take it.
                final Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                return next == null || next.getComponent() == null ? null : server.host.next();
            }
        }
        // Fails the test when no menu row carries that text.
        throw new AssertionError("no item " + context.getString(text));
    }

    /** Starts the program again: the silent login reaches the dialer, whose balance check syncs the call records. */
    private void restart() throws Exception {
        // With lastupdatebal at 0 the balance looks stale, so the relaunched dialer runs the check
        // rather than skipping it.
        prefs.edit().putLong("lastupdatebal", 0).commit();
        home = (SipHome) server.launch();
    }

    /** The view showing the text given, or null. */
    private static View find(View view, String text) {
        // Depth-first search: the first TextView, in child order, whose whole text equals the
        // string wins; partial matches don't count.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String digits(Activity home) {
        return ((TextView) home.findViewById(R.id.digitsText)).getText().toString();
    }

    @Test
    public void callHistoryListsBothWaysDialsBackAndDeletes() throws Exception {
        // The server takes call times in seconds.
        final long now = System.currentTimeMillis() / 1000;
        // One call an hour ago from the account to a French number, and one call two hours ago
        // from a Canadian number to the account.
        server.api.call("alice1", now - 3600, 2, "alice1", "33612345678", 3, 150, "FR");
        server.api.call("alice1", now - 7200, 4, "15145550123", "alice1", 2, 20, "CA");
        restart();

        final Activity history = pick(R.string.calllog_tab_name_text);
        assertTrue(history instanceof InfoCDR);
        final String shown = Host.texts(history);
        // Durations are shown in minutes and costs in dollars with three decimals: 150 becomes
        // $0.150 and 20 becomes $0.020.
        assertTrue(shown.contains("3 min / $0.150"));
        assertTrue(shown.contains("2 min / $0.020"));

        // a row dials that number back through the dialer
        ((View) find(history.getWindow().getDecorView(), "336-123-45678").getParent()).performClick();
        assertEquals("33612345678", digits(server.host.next()));

        // delete, confirmed: gone here and at the provider, and the home opens
        final Fragment inbound = ((InfoCDR) history).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabhost + ":1");
        assertTrue(inbound instanceof InboundCallHistoryFragment);
        inbound.getView().findViewById(R.id.but_delhist).performClick();
        final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.callLog_delDialog_message), shadowOf(confirm).getMessage().toString());
        // Confirming clears the calls at the server and in the local cdr table, then opens the
        // dialer.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        server.host.settle(3000);
        assertTrue(server.host.next() instanceof SipHome);
        assertEquals(0, server.api.calls("alice1"));
        assertEquals("0", new DatabaseSync(context).queryStringAt("cdr", new String[] { "calldate" }, null, null, null, 0));
    }

    /** The dialer comes back to the front, as when the screen above it finishes. */
    private void back() {
        // Pausing and resuming the dialer by hand runs its resume path, as happens when the screen
        // above it finishes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        server.settle();
    }

    @Test
    public void favouritesAddFromContactsEditDeleteAndDial() throws Exception {
        PhoneBook.install();
        final Activity favs = pick(R.string.favorites_tab_name_text);
        assertTrue(favs instanceof Tabfav);

        // add from the address book: Bob has two numbers, the mobile one is chosen
        favs.findViewById(R.id.img_addctcbook).performClick();
        // Contact 7 has two numbers, so a chooser lists both.
        final Intent picker = shadowOf(favs).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(favs).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        final ListView numbers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, numbers.getAdapter().getCount());
        // Row 1 is the French mobile "+33 6 12 34 56 78", saved in the first slot as digits only,
        // 33612345678.
        numbers.performItemClick(null, 1, 1);
        server.settle();
        assertEquals("33612345678", prefs.getString("fav1", ""));
        // Adding a favourite finishes this screen and starts a new one, taken next.
        assertTrue(favs.isFinishing());

        // a contact's only number gets its North American 1 as a number chosen from several does
        Activity edited = server.host.next();
        edited.findViewById(R.id.img_addctcbook).performClick();
        shadowOf(edited).receiveResult(shadowOf(edited).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/9")));
        // Contact 9's one number, "(514) 555-0107", fills the next slot as 15145550107.
        assertEquals("15145550107", prefs.getString("fav2", ""));

        // edit: the first goes, a second is typed, a too short third is not kept
        edited = server.host.next();
        assertTrue(Host.texts(edited).contains("33612345678"));
        edited.findViewById(R.id.img_eddctc).performClick();
        final Dialog editor = ShadowDialog.getLatestDialog();
        // Deleting slot 1 empties it, slot 2 takes the typed number, and the five-digit entry in
        // slot 3 is saved as empty.
        editor.findViewById(R.id.deluser1).performClick();
        ((TextView) editor.findViewById(R.id.etx_fav2)).setText("15145550100");
        ((TextView) editor.findViewById(R.id.etx_fav3)).setText("12345");
        editor.findViewById(R.id.butsave).performClick();
        assertEquals("", prefs.getString("fav1", "x"));
        assertEquals("15145550100", prefs.getString("fav2", ""));
        assertEquals("", prefs.getString("fav3", ""));

        // a number goes to the dialer
        final Activity list = server.host.next();
        assertTrue(list instanceof Tabfav);
        // Tapping a listed number closes the favourites screen; the dialer shows the number once
        // it is back in front.
        find(list.getWindow().getDecorView(), "15145550100").performClick();
        assertTrue(list.isFinishing());
        back();
        assertEquals("15145550100", digits(home));
    }

    @Test
    public void myAccountShowsTheBalanceInACurrencyAndChangesTheAccount() throws Exception {
        // 12500 is shown as 12.50 USD once the relaunch has fetched it.
        server.api.credit("alice1", 12500);
        restart();
        // The first visit only fetches the currencies; the balance check is made on the second
        // visit.
        pick(R.string.menu_my_account);
        // the first visit fetched the currencies: the next shows the balance in the one chosen
        final Activity account = pick(R.string.menu_my_account);
        assertTrue(account instanceof Myaccount);
        final Spinner currencies = account.findViewById(R.id.choose_cur);
        assertEquals("US Dollar", currencies.getSelectedItem());
        assertEquals("12.50 USD", ((TextView) account.findViewById(R.id.pig)).getText().toString());
        // Index 1 is the euro: the choice is saved, and 12.50 USD is shown as 11.57 EUR at the
        // server's rate.
        currencies.setSelection(1);
        server.settle();
        assertEquals("Euro", prefs.getString("zecurrency", ""));
        assertEquals("11.57 EUR", ((TextView) account.findViewById(R.id.pig)).getText().toString());

        // the caller ID shown
        ((Spinner) account.findViewById(R.id.sshowclid)).setSelection(1);
        server.settle();
        assertEquals(1, prefs.getInt("showclidpos", 0));

        // a new country from the picker (its letter tabs are child activities, which Robolectric does not run:
        // the picker's answer is sent as it sends it), then a new password and e-mail, saved
        account.findViewById(R.id.img_ctryflag).performClick();
        // The flag opens the country picker and finishes this screen.
        assertTrue(account.isFinishing());
        assertTrue(server.host.next() instanceof CountryCodeTab);
        // Starts the account screen with the isocountry extra the picker would send.
        final Activity changed = server.host.start(Myaccount.class, new Intent(context, Myaccount.class).putExtra("isocountry", "FR"));
        assertEquals("France", ((TextView) changed.findViewById(R.id.tx_ctryname)).getText().toString());
        ((TextView) changed.findViewById(R.id.edi_register_password)).setText("secret2");
        ((TextView) changed.findViewById(R.id.edi_register_email)).setText("alice@new.example");
        changed.findViewById(R.id.but_update).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        server.host.settle(3000);
        assertEquals("alice@new.example", server.api.account("alice1")[0]);
        assertEquals(PasswordHasher.hashPassword("secret2"), server.api.account("alice1")[1].toLowerCase());
        assertEquals("FR", server.api.account("alice1")[2]);
        assertEquals("FR", prefs.getString("isoctry", ""));
        // the new password signs in again from the start
        assertTrue(server.host.next() instanceof Splash);
        assertTrue(server.host.next() instanceof SipHome);
    }

    @Test
    public void myAccountClearsTheCallHistoryAndOpensTheBuyScreen() throws Exception {
        server.api.call("alice1", System.currentTimeMillis() / 1000 - 60, 2, "alice1", "33612345678", 1, 50, "FR");
        restart();
        // The relaunch copied the one seeded call into the local cdr table.
        assertEquals(1, new DatabaseSync(context).cursorToArray(context.getContentResolver().query(
                Uri.parse("content://com.meltaria.voip.toolbox.databasecprovider/cdr"), null, null, null, null), new String[] { "dst" }).length);

        final Activity account = pick(R.string.menu_my_account);
        account.findViewById(R.id.delcalls).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming clears the calls at the server and in the local table.
        server.host.settle(3000);
        assertEquals(0, server.api.calls("alice1"));
        assertEquals("0", new DatabaseSync(context).queryStringAt("cdr", new String[] { "calldate" }, null, null, null, 0));

        // The order button opens the buy screen.
        account.findViewById(R.id.order).performClick();
        assertTrue(server.host.next() instanceof BuyChooser);
    }

    @Test
    public void ratesListACountryAndConvertItsPrices() throws Exception {
        restart();
        assertTrue(pick(R.string.rates_tab_name_text) instanceof InfoTabRates);
        // the tab F, started as the tab host starts it (Robolectric runs no child activities)
        final Activity letterF = server.host.start(InfoRatesDID.class, new Intent(context, InfoRatesDID.class).putExtra("letter", "F"));
        // In the letter list, rates are shown in cents per minute.
        assertTrue(Host.texts(letterF).contains("Mobile: \t12 ¢/min"));
        // the currencies were refreshed
        assertTrue(System.currentTimeMillis() / 1000 - new DatabaseSync(context).getLastUpdate("currencies") < 60);

        // a country's rates, in the currency chosen; a currency listed before the dollar leaves a dollar user in dollars
        final ContentValues aud = new ContentValues();
        // A complete active currency row, so the spinner lists it with the others.
        aud.put("apiCode", 0); aud.put("active", "1"); aud.put("code", "AUD"); aud.put("euroRate", 1.6); aud.put("name", "Australian Dollar");
        context.getContentResolver().insert(Uri.parse("content://com.meltaria.voip.toolbox.databasecprovider/currencies"), aud);
        ((View) find(letterF.getWindow().getDecorView(), "France").getParent()).performClick();
        final Activity country = server.host.next();
        assertTrue(country instanceof RatesDialogDID);
        server.settle();
        final TextView rates = country.findViewById(R.id.texrates);
        // In the country view, 12 ¢ is shown as $0.12 USD, and the dollar stays selected.
        assertTrue(rates.getText().toString().contains("Mobile: \t$0.12 USD/min"));
        assertEquals("US Dollar", ((Spinner) country.findViewById(R.id.scurrency)).getSelectedItem());
        ((Spinner) country.findViewById(R.id.scurrency)).setSelection(2);
        server.settle();
        assertTrue(rates.getText().toString().contains("Mobile: \t0.111 EUR/min"));
        assertEquals("EUR", prefs.getString("zecurrcode", ""));

        // a price, in dollars and in the currency chosen
        ((View) find(letterF.getWindow().getDecorView(), "Mobile: \t12 ¢/min").getParent()).performClick();
        // The price dialog shows the chosen currency first, a dotted line, then the dollar price.
        assertEquals("0.111 EUR/min\n..........\n$0.12 USD/min", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    private HelpMenuDialog menu() {
        return (HelpMenuDialog) home.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private Intent external() {
        // Takes the next intent started on the application, whatever its target, and removes it
        // from the queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aboutOpensTheFaqAndTheWebsite() throws Exception {
        final Activity about = pick(R.string.about);
        assertTrue(about instanceof InfoAbout);
        assertTrue(Host.texts(about).contains("support@company.example"));
        about.findViewById(R.id.but_faq).performClick();
        // The FAQ link carries the language as l=en, and opening it finishes the about screen.
        assertEquals("http://www.company.example/faq.rhtml?l=en", external().getDataString());
        assertTrue(about.isFinishing());

        final Activity again = pick(R.string.about);
        again.findViewById(R.id.but_web).performClick();
        assertEquals("http://www.company.example/index.rhtml?l=en", external().getDataString());
    }

    @Test
    public void introPagesGoForwardAndClose() throws Exception {
        Activity page = pick(R.string.howitworks);
        // The third page repeats the first header, so the loop expects it absent there: n < 2
        // holds only for the first two pages.
        final String[] headers = { context.getString(R.string.sms_intro1, context.getString(R.string.app_name)),
                context.getString(R.string.sms_intro3), context.getString(R.string.sms_intro1, context.getString(R.string.app_name)) };
        for (int n = 0; n < 3; n++) {
            assertTrue(page instanceof Welcome_x);
            assertEquals(n < 2, Host.texts(page).contains(headers[n]));
            page.findViewById(R.id.but_next).performClick();
            assertTrue(page.isFinishing());
            page = server.host.next();
        }
        // The third Next starts no further page.
        assertEquals(null, page);

        // the incoming-call pages the menu shows when the intro pages are off
        final Activity first = server.host.start(HowitIncoming_x.class, new Intent(context, HowitIncoming_x.class));
        first.findViewById(R.id.but_next).performClick();
        final Activity second = server.host.next();
        assertTrue(second instanceof HowitIncoming_x);
        second.findViewById(R.id.but_next).performClick();
        assertTrue(second.isFinishing());
        assertEquals(null, server.host.next());
    }

    @Test
    public void howToDialLegalAndOtherAppsShowOverTheMenu() throws Exception {
        // How to dial shows a dialog fragment over the menu, so pick returns null and the menu
        // keeps showing.
        assertEquals(null, pick(R.string.howtodial));
        final DialogFragment dial = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dial");
        assertEquals("support@helpdesk.example", ((TextView) dial.getDialog().findViewById(R.id.txt_support)).getText().toString());
        assertTrue(menu().getDialog().isShowing());

        pick(R.string.legal_information);
        final DialogFragment legal = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("issues");
        // The legal dialog loads a page bundled in the app's assets into its WebView.
        assertEquals("file:///android_asset/legal.html", shadowOf((WebView) legal.getDialog().findViewById(R.id.webview)).getLastLoadedUrl());

        pick(R.string.other_apps);
        final DialogFragment other = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("other");
        other.getDialog().findViewById(R.id.but_sim).performClick();
        // The button opens a store link whose query names the app by id and carries a feature
        // parameter.
        final Uri store = external().getData();
        assertEquals("com.tribairsim", store.getQueryParameter("id"));
        assertEquals("search_result", store.getQueryParameter("feature"));
    }

    @Test
    public void supportMailNamesTheAccount() throws Exception {
        assertEquals(null, pick(R.string.contact_support));
        // The started intent is a chooser that wraps the ACTION_SEND mail in EXTRA_INTENT.
        final Intent mail = external().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertEquals("support@helpdesk.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body names the signed-in account.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Account: alice1"));
    }

    @Test
    public void buyCreditOpensForARegisteredAccountOnly() throws Exception {
        assertTrue(pick(R.string.order) instanceof BuyChooser);
        // With accregistered set to "noreg", the item starts nothing and shows the reinstall
        // toast.
        prefs.edit().putString("accregistered", "noreg").commit();
        assertEquals(null, pick(R.string.order));
        assertEquals(context.getString(R.string.please_reinstall), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsOpenAndTheSipServiceRestartsOnReturn() throws Exception {
        final PrefsNetwork settings = (PrefsNetwork) pick(R.string.prefs_network);
        final android.preference.Preference data = settings.findPreference("use_data");
        // Clicking use_data shows the roaming toast and asks the dialer for a result.
        data.getOnPreferenceClickListener().onPreferenceClick(data);
        assertEquals("ROAMING!", ShadowToast.getTextOfLatestToast());
        final Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        // An OK result makes the dialer broadcast a SIP restart and closes the help menu.
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, null);
        server.settle();
        assertTrue(broadcast("com.meltaria.voip.service.ACTION_SIP_REQUEST_RESTART") != null);
        assertEquals(null, menu());
    }

    private Intent broadcast(String action) {
        // Searches every broadcast sent so far and returns the first with the action, or null when
        // none has it.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                return sent;
            }
        }
        return null;
    }

    @Test
    public void disconnectUnregistersAndLeaves() throws Exception {
        pick(R.string.menu_disconnect);
        // Disconnect records the quit in the settings store, broadcasts an unregister naming the
        // dialer as the outgoing activity, and finishes the dialer.
        assertTrue(new SettingsStore(context).getBoolean("has_been_quit"));
        final Intent unregister = broadcast("com.meltaria.voip.service.ACTION_OUTGOING_UNREGISTER");
        assertEquals(SipHome.class.getName(), ((ComponentName) unregister.getParcelableExtra("outgoing_activity")).getClassName());
        assertTrue(home.isFinishing());
        server.host.settle();
        assertTrue(shadowOf(server.host.sipService()).isStoppedBySelf()); // the SIP service dropped its accounts and stopped
    }

}
