/*
 * Opens each of the older screens through the ApiServer rule's host and uses it once, checking
 * what it shows, what it writes to preferences, the provider or the SIP accounts table, and which
 * screen follows. Every test starts on a connected Wi-Fi network with the database installed.
 * Tests that need a user create the account at the provider and then put the same credentials into
 * the default preferences. As used here, server.press clicks a view and returns the screen it
 * opens, and server.host.next() returns the activity a click started.
 */
package com.meltaria.voip.ui;

import static com.meltaria.voip.ApiServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.meltaria.voip.ApiServer;
import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.api.SipProfile;
import com.meltaria.voip.host.Host;
import com.meltaria.voip.splash.Splash;
import com.meltaria.voip.toolbox.BalanceContract;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.PasswordHasher;
import com.meltaria.voip.ui.buy.BuyDebit;
import com.meltaria.voip.ui.buy.BuyMoneyGram;
import com.meltaria.voip.ui.buy.BuySuccess;
import com.meltaria.voip.ui.buy.BuyWesternUnion;
import com.meltaria.voip.ui.prefs.cupcake.PrefsLoaderActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The older generation's screens, each opened as the host would and used once. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    @Rule public ApiServer server = new ApiServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void signedInOnWifi() throws Exception {
        // The active network is a connected and available Wi-Fi, so the screens see the device as
        // online.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        ApiServer.installDb(context);
    }

    private void signedIn(String name, String password) throws Exception {
        // The account is registered at the provider for the device id old-phone, which the
        // call-record test also stores as deviceid.
        ApiServer.account(name, password, "old-phone");
        // commit writes synchronously, so the values are in place before any screen reads them.
        prefs.edit().putString("username", name).putString("password", password).putString("email", name + "@mail.example").commit();
    }

    private void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The settle lets the request that the confirmed dialog starts finish before the test
        // checks the result.
        server.host.settle(5000);
    }

    private String sipAccount() {
        // Exactly one SIP account is expected; its acc_id and data are returned joined by a space.
        try (Cursor c = context.getContentResolver().query(SipProfile.ACCOUNTS_URI, new String[] { "acc_id", "data" }, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(0) + " " + c.getString(1);
        }
    }

    @Test
    public void myAccountTabChangesTheEmailAtTheProvider() throws Exception {
        signedIn("frank1", "secret6");
        final TabActivity tabs = server.host.start(InfoAccount.class, new Intent());
        final Activity mine = tabs.getCurrentActivity();
        assertTrue(mine instanceof InfoMyAccount);
        type(mine, R.id.edi_accountemail, "frank@new.example");
        mine.findViewById(R.id.but_update).performClick();
        confirm();

        // Index 0 of the provider's account record holds the email.
        assertEquals("frank@new.example", server.api.account("frank1")[0]);
        assertEquals("frank@new.example", prefs.getString("email", ""));
        assertTrue(server.host.next() instanceof SipHome);
        // The stored SIP account data ends with the password's hash in upper case.
        assertTrue(sipAccount().endsWith(PasswordHasher.hashPassword("secret6").toUpperCase()));
    }

    @Test
    public void planTabShowsThePlanRefreshedAfterAPurchase() throws Exception {
        signedIn("gina2", "secret7");
        final long now = System.currentTimeMillis() / 1000;
        // The plan started an hour ago and ends in 30 days (30 * 86400 seconds); the remaining
        // numbers are passed as they are.
        server.api.addPlan("gina2", "Canada 300", now - 3600, now + 30 * 86400, 100, 300);
        // BuySuccess is opened first, standing for the purchase after which the plan tab is
        // expected to show the new plan.
        server.host.start(BuySuccess.class, new Intent());

        final TabActivity tabs = server.host.start(InfoAccount.class, new Intent());
        final String plan = Host.texts(server.host.tab(tabs, "myplan"));
        assertTrue(plan, plan.contains("Canada 300"));
        // The pay-as-you-go tab shows a zero balance as "$ 0.00 USD".
        assertTrue(Host.texts(server.host.tab(tabs, "pag")).contains("$ 0.00 USD"));
    }

    @Test
    public void callRecordListsShowTheirKindOfCall() throws Exception {
        signedIn("ivy4", "secret9");
        final long now = System.currentTimeMillis() / 1000;
        server.api.call("ivy4", now - 400, 2, "ivy4", "15145550101", 2, 120, "CA");   // paid
        server.api.call("ivy4", now - 300, 2, "ivy4", "15145550102", 2, 0, "CA");     // within the plan
        server.api.call("ivy4", now - 200, 3, "ivy4", "15145550103", 2, 0, "CA");     // member to member
        server.api.call("ivy4", now - 100, 1, "15145550104", "ivy4", 2, 0, "CA");     // inbound
        // Matches the device id the account was registered with in signedIn.
        prefs.edit().putString("deviceid", "old-phone").commit();
        server.host.start(SipHome.class, new Intent()); // the home's balance refresh syncs the call records
        server.host.settle(3000);
        final Class<?>[] lists = { InfoCDRpag.class, InfoCDRplan.class, InfoCDRm2m.class, InfoCDRInbound.class };
        for (int i = 0; i < lists.length; i++) {
            final String shown = Host.texts(server.host.start(lists[i].asSubclass(Activity.class), new Intent())).replace("-", "");
            for (int j = 1; j <= 4; j++) {
                // List i is expected to show only number i + 1, for example InfoCDRplan (i = 1)
                // shows only 15145550102. Dashes are removed first, since the numbers may be shown
                // formatted.
                assertEquals(lists[i].getSimpleName() + " " + j, i + 1 == j, shown.contains("555010" + j));
            }
        }
        // a paid call's row dials it again from the home
        final android.view.ViewGroup rows = server.host.start(InfoCDRpag.class, new Intent()).findViewById(R.id.tab_pag);
        for (int r = 0; r < rows.getChildCount(); r++) {
            // The row's tag is compared with its dashes removed, the same way the texts are
            // compared above.
            if (String.valueOf(rows.getChildAt(r).getTag()).replace("-", "").equals("15145550101")) {
                rows.getChildAt(r).performClick();
            }
        }
        // The home opened by the row shows the number ready to dial.
        assertTrue(Host.texts(server.host.next()).contains("15145550101"));
    }

    @Test
    public void infoMenuListsItsItemsAndOpensTheAccountTabs() throws Exception {
        final MenuInfo menu = server.host.start(MenuInfo.class, new Intent());
        // The menu has one entry for each row of INFO_ITEMS.
        assertEquals(TribConfig.INFO_ITEMS.length, menu.getListAdapter().getCount());
        shadowOf(menu.getListView()).performItemClick(0);
        assertTrue(server.host.next() instanceof InfoAccount);

        // back on the menu after the balance changed, it shows the new one
        assertTrue(Host.texts(menu).contains("Balance: $0.00"));
        final ContentValues paid = new ContentValues();
        // A prepaid value of 12500 is expected to show as $12.50, so the stored value is divided
        // by 1000 for display.
        paid.put("prepaid", 12500);
        context.getContentResolver().insert(BalanceContract.CONTENT_URI, paid);
        // Pausing and then resuming the menu makes it read the balance again; the server is
        // settled before the texts are read.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
        server.settle();
        assertTrue(Host.texts(menu).contains("Balance: $12.50"));
    }

    @Test
    public void settingsMenuExitStopsTheAppAndStartsOver() throws Exception {
        final MenuPrefs menu = server.host.start(MenuPrefs.class, new Intent());
        // Item 2 of the settings menu opens PrefsExit.
        shadowOf(menu.getListView()).performItemClick(2);
        final Activity exit = server.host.next();
        assertTrue(exit instanceof PrefsExit);
        assertTrue(server.press(exit, R.id.exit_confirm) instanceof Splash);
        // Leaving through PrefsExit sets tribapp_fexited in the tribapp_nb_launches preferences.
        assertTrue(context.getSharedPreferences("tribapp_nb_launches", 0).getBoolean("tribapp_fexited", false));
    }

    @Test
    public void welcomeTermsAndLoginOnANewDeviceReachTheDialer() throws Exception {
        // The account belongs to another device, so signing in here goes through LoginNewDevice.
        ApiServer.account("hank3", "secret8", "old-phone");
        final Activity welcome = server.host.start(Welcome.class, new Intent());
        final Activity terms = server.press(welcome, R.id.but_ihaveanaccount);
        assertTrue(Host.texts(terms).contains("TERMS AND CONDITIONS"));
        final Activity login = server.press(terms, R.id.but_acceptterms);
        assertTrue(login instanceof LoginNewDevice);

        type(login, R.id.edi_login_nickname, "hank3");
        type(login, R.id.edi_login_password, "secret8");
        type(login, R.id.edi_login_email, "hank@mail.example");
        final Activity home = server.press(login, R.id.but_login);
        assertTrue(home instanceof SipHome);
        assertEquals("hank3", prefs.getString("username", ""));
        assertTrue(sipAccount(), sipAccount().startsWith("<sip:21_"));
        // the saved account places the call
        type(home, R.id.digitsText, "15145551234");
        home.findViewById(R.id.dialButton).performClick();
        server.host.settle(3000);
        // Dialing from the saved account gives exactly one call in the SIP service.
        assertEquals(1, server.host.sipService().getCalls().length);
    }

    @Test
    public void prefsAccountSavesTheSipAccountAndGoesHome() throws Exception {
        signedIn("ivan4", "secret9");
        final PrefsAccount screen = server.host.start(PrefsAccount.class, new Intent());
        // A preference has no view to click here, so its click listener is called directly.
        final android.preference.Preference save = screen.findPreference("customPref");
        save.getOnPreferenceClickListener().onPreferenceClick(save);
        server.host.settle(5000);
        assertTrue(server.host.next() instanceof SipHome);
        assertTrue(sipAccount().endsWith(PasswordHasher.hashPassword("secret9").toUpperCase()));
    }

    @Test
    public void carrierChoiceByVoipHandsTheNumberToTheDialer() throws Exception {
        // The number to dial travels as the "number" extra.
        final Activity chooser = server.host.start(MediaChooser.class, new Intent().putExtra("number", "15145550199"));
        final Activity home = server.press(chooser, R.id.but_voip);
        assertTrue(home instanceof SipHome);
        assertTrue(Host.texts(home), Host.texts(home).contains("15145550199"));
        // without the choice the carrier dials it, and the chooser is not shown
        prefs.edit().putBoolean("carrier_choice", false).commit();
        final Activity direct = server.host.start(MediaChooser.class, new Intent().putExtra("number", "15145550198"));
        // With carrier_choice off, the chooser finishes at once and never shows its buttons.
        assertTrue(direct.isFinishing());
        assertNull(direct.findViewById(R.id.but_voip));
    }

    @Test
    public void oldRateTabsListTheSyncedRates() throws Exception {
        new DatabaseSync(context).updateRates("https://api.example", "P", "P", 0, System.currentTimeMillis() / 1000, 0);
        // The sync has to settle before the rate tabs read the tables.
        server.host.settle(5000);
        final TabActivity tabs = server.host.start(InfoTabRates.class, new Intent());
        // The tab tagged "F" is expected to list France but not Germany.
        final String rates = Host.texts(server.host.tab(tabs, "F"));
        assertTrue(rates, rates.contains("France"));
        assertFalse(rates.contains("Germany"));
    }

    @Test
    public void buyOptionsOpenTheWesternUnionAndMoneyGramInstructions() throws Exception {
        final InfoPayAsYouGo pag = server.host.start(InfoPayAsYouGo.class, new Intent());
        final RoboMenuItem item = new RoboMenuItem();
        // onContextItemSelected picks the screen by the item's order: 5104 leads to
        // BuyWesternUnion and 5105 to BuyMoneyGram.
        item.setOrder(5104);
        pag.onContextItemSelected(item);
        final Activity western = server.host.next();
        assertTrue(western instanceof BuyWesternUnion);
        // the transfer details go out as a plain-text mail
        western.findViewById(R.id.but_send_to_me).performClick();
        final Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent carries the mail intent under EXTRA_INTENT, so its type is read from
        // that inner intent.
        assertEquals("text/plain", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        item.setOrder(5105);
        pag.onContextItemSelected(item);
        assertTrue(server.host.next() instanceof BuyMoneyGram);
    }

    @Test
    public void debitCardOpensThePayPalPageForTheUser() throws Exception {
        prefs.edit().putString("username", "jack5").commit();
        final Activity debit = server.host.start(BuyDebit.class, new Intent());
        debit.findViewById(R.id.send).performClick();
        final Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The user name from the preferences goes into the page address as custom=jack5.
        assertTrue(page.getDataString(), page.getDataString().contains("custom=jack5"));
        // The screen finishes once the page has been handed off.
        assertTrue(debit.isFinishing());
    }

    @Test
    public void howItWorksPagesGoThroughAndBackToWelcome() throws Exception {
        Activity page = server.press(server.host.start(Welcome.class, new Intent()), R.id.but_howitworks);
        assertTrue(Host.texts(page).contains(context.getString(R.string.how_step1_nimbus)));
        int pages = 0;
        // Next is pressed on each Welcome_x page, counting them until it leads back to Welcome;
        // the count must equal NB_WELCOME_PAGES.
        while (page instanceof Welcome_x) {
            pages++;
            page = server.press(page, R.id.but_next);
        }
        assertEquals(TribConfig.NB_WELCOME_PAGES, pages);
        assertTrue(page instanceof Welcome);
        // once the home has been reached, End leads there
        server.host.start(SipHome.class, new Intent());
        // Page x = 1 opened directly: End leads to SipHome, because the home has already been
        // started once.
        assertTrue(server.press(server.host.start(Welcome_x.class, new Intent().putExtra("x", 1)), R.id.but_end) instanceof SipHome);
    }

    @Test
    public void infoPagesShowTheirTexts() throws Exception {
        assertTrue(Host.texts(server.host.start(InfoTerms.class, new Intent())).contains("TERMS AND CONDITIONS"));
        assertTrue(Host.texts(server.host.start(Refill.class, new Intent())).contains(context.getString(R.string.refill_info)));
        assertTrue(Host.texts(server.host.start(InfoHotspotUnavail.class, new Intent())).contains(context.getString(R.string.hotspot_unavailable)));
    }

    @Test
    public void networkPreferencesHideTheStunServerAndStoreTheChoice() throws Exception {
        // A preference_type of 20 opens the network preferences.
        final PrefsLoaderActivity screen = server.host.start(PrefsLoaderActivity.class, new Intent().putExtra("preference_type", 20));
        assertEquals(context.getString(R.string.prefs_network), screen.getTitle().toString());
        assertNull(screen.findPreference("stun_server"));
        shadowOf(screen.getListView()).performItemClick(0);
        // Clicking the first item of the list stores use_data as true.
        assertTrue(prefs.getBoolean("use_data", false));
        shadowOf(screen).clickMenuItem(android.R.id.home);
        // The home menu item finishes the screen.
        assertTrue(screen.isFinishing());
    }
}
