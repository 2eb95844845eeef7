/*
 * Tests the dial pad on a freshly signed-up device. Numbers are entered key by key or through the
 * text field, the country label is checked as the digits change, calls are placed, and each call
 * the SIP service records is checked against the pjsua engine's own record of it. Other tests
 * cover reopening the home, which refreshes the balance and syncs call records and SMS from the
 * provider; the service's restart and unregister broadcasts; the flag's country picker; contact
 * search; rewrite rules and shortcuts. The helpers home(), dial(), text(), reopen() and lastCall()
 * share the ApiServer rule's host, which starts activities and the SIP service.
 */
package com.meltaria.voip.ui.dialpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.meltaria.voip.ApiServer;
import com.meltaria.voip.PhoneBook;
import com.meltaria.voip.R;
import com.meltaria.voip.api.SipCallSession;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.meltaria.voip.sms.SMSContactList;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.OutgoingFiltersContract;
import com.meltaria.voip.ui.CountryCode;
import com.meltaria.voip.ui.CountryCodeTab;
import com.meltaria.voip.ui.Myaccount;
import com.meltaria.voip.ui.Tabfav;
import com.meltaria.voip.utils.SettingsStore;
import com.meltaria.voip.toolbox.DeviceIdentity;
import com.meltaria.voip.ui.SipHome;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsip_inv_state;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_call_info;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {
    @Rule public ApiServer server = new ApiServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /** Signs up on a new device: the home that follows, on the country tables the database ships. */
    private DialpadState home(String name) throws Exception {
        final Activity home = server.signUp(name, "secret1", name + "@mail.example");
        assertTrue(home instanceof SipHome);
        // The dial pad is the current fragment of the home activity.
        return (DialpadState) ((SipHome) home).getCurrentFragment();
    }

    /** Presses the keys of the dial pad one by one. */
    private static void dial(DialpadState dialer, String keys) {
        // Keys are clicked in order, so each press runs the same text and country updates a user's
        // tap would.
        for (char key : keys.toCharArray()) {
            final ArrayList<View> found = new ArrayList<>();
            // Keys are found by their content description, which equals the character, and
            // found.get(0) throws if no such key exists.
            dialer.getView().findViewById(R.id.dialPad).findViewsWithText(found, String.valueOf(key), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            found.get(0).performClick();
        }
    }

    private String text(DialpadState dialer, int id) {
        return ((TextView) dialer.getView().findViewById(id)).getText().toString();
    }

    /**
     * These provider URIs are queried directly to check which rows the sync wrote.
     */
    private static final String SMSCONTACTS = "content://com.meltaria.voip.toolbox.databasecprovider/smscontacts";
    private static final String CDR = "content://com.meltaria.voip.toolbox.databasecprovider/cdr";

    /** The home opened again, as the screens that hand the dialer a number do. */
    private DialpadState reopen() throws Exception {
        // A new SipHome is started, so the returned fragment belongs to that new screen and not
        // the one from sign-up.
        final SipHome home = server.host.start(SipHome.class, new Intent(context, SipHome.class));
        return (DialpadState) home.getCurrentFragment();
    }

    /** The last call the SIP service placed, checked against the engine's record of it. */
    private SipCallSession lastCall(String target) {
        // The newest session is the last element of the service's array.
        final SipCallSession[] calls = server.host.sipService().getCalls();
        final SipCallSession call = calls[calls.length - 1];
        final pjsua_call_info info = new pjsua_call_info();
        // pjsua returns 0 (PJ_SUCCESS) when the call id names a live call, so this also shows that
        // the session's id reaches the engine.
        assertEquals(0, pjsua.call_get_info(Integer.parseInt(call.callId), info));
        // Passing null skips the target check when a caller only needs the session, as the restart
        // test does.
        if (target != null) {
            assertEquals(target, info.getRemote_info().getPtr());
        }
        assertEquals(call.peerName, info.getRemote_info().getPtr());
        assertEquals(call.localUri, info.getLocal_info().getPtr());
        // The session must report the CONFIRMED invite state, compared through its SWIG integer
        // value.
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue(), call.state);
        return call;
    }

    @Test
    public void callsGoThroughTheSipServiceWithTheContactsDid() throws Exception {
        final DialpadState dialer = home("carl1");
        final String device = DeviceIdentity.getClientId(context);
        // The local URI every call should carry: the device's client id at the SIP host and port.
        final String account = "<sip:" + device + "@satellite.example:25>";

        dial(dialer, "15145551234");
        // The country label follows from the leading digits: 1514... is shown as Canada.
        assertEquals("Canada", text(dialer, R.id.countryy));
        dialer.getView().findViewById(R.id.dialButton).performClick();
        server.host.settle(3000);
        final String did = "15550100000";
        // The dialled URI is the number, a dash, the device id, a percent-encoded '#' (%23), then
        // the DID, all at the SIP host.
        assertEquals(account, lastCall("sip:15145551234-" + device + "%23" + did + "@satellite.example:25").localUri);
        // The field is cleared once the call is placed.
        assertEquals("", text(dialer, R.id.digitsText));

        // Setting the text directly, without key presses, still updates the country label.
        dialer.digitsText.setText("33123456789");
        assertEquals("France", text(dialer, R.id.countryy));
        dialer.getView().findViewById(R.id.dialButton).performClick();
        server.host.settle(3000);
        // The DID here is the same 15550100000, only split across two literals.
        assertEquals(account, lastCall("sip:33123456789-" + device + "%231555010000" + "1@satellite.example:25").localUri);

        // a number that fits no country is offered with a "1" in front, then dialled as corrected
        final int placed = server.host.sipService().getCalls().length;
        dialer.digitsText.setText("5145551234");
        assertEquals(context.getString(R.string.howtodialtxt), text(dialer, R.id.countryy));
        dialer.getView().findViewById(R.id.dialButton).performClick();
        final AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The number is offered with the leading 1, grouped as 1-514-555-1234.
        assertEquals("1-514-555-1234", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        server.settle();
        // Accepting replaces the field's text with the corrected digits and nothing else.
        assertEquals("15145551234", text(dialer, R.id.digitsText));
        assertEquals(placed, server.host.sipService().getCalls().length);
        dialer.getView().findViewById(R.id.dialButton).performClick();
        server.host.settle(3000);
        lastCall("sip:15145551234-" + device + "%23" + did + "@satellite.example:25");

        // an empty field recalls the last number dialled
        dialer.getView().findViewById(R.id.dialButton).performClick();
        assertEquals("15145551234", text(dialer, R.id.digitsText));
        assertEquals("15145551234", prefs.getString("lastdialed", ""));
    }

    @Test
    public void balanceShowsOnTheWalletAndSyncsCallsAndContacts() throws Exception {
        final DialpadState dialer = home("dina2");
        dialer.digitsText.setText("15145551234");
        dialer.getView().findViewById(R.id.dialButton).performClick();
        server.host.settle(3000);
        // SMS contacts are cleared first, so the row found after reopening can only come from the
        // sync.
        context.getContentResolver().delete(Uri.parse(SMSCONTACTS), null, null);
        server.api.credit("dina2", 5000);
        // 125 seconds is rounded up to 3 whole minutes.
        server.api.callMade("dina2", "15145551234", 125); // billed as 3 minutes
        server.api.receiveSms("dina2", "15145551234", "Call me back");

        // more than 10 s after the last refresh, the home shows the balance and syncs
        prefs.edit().putLong("lastupdatebal", 0).commit();
        final DialpadState again = reopen();
        // 5000 minus the call's cost of 30 leaves 4970 units, shown as $4.97 at 1000 units per
        // dollar.
        assertEquals("$4.97\n USD", text(again, R.id.wallet));
        // A successful balance check marks the account as registered.
        assertEquals("reg", prefs.getString("accregistered", ""));
        try (Cursor c = context.getContentResolver().query(Uri.parse(CDR), new String[] { "dst", "ISOCode", "cost", "duration" }, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The synced record holds the number, CA, the cost of 30 and the 3 billed minutes.
            assertEquals("15145551234 CA 30 3", c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
        }
        try (Cursor c = context.getContentResolver().query(Uri.parse(SMSCONTACTS), new String[] { "didNo" }, "ctcNo=?", new String[] { "15145551234" }, null)) {
            assertTrue(c.moveToFirst());
            // The contact from the received SMS is stored with the DID it came through.
            assertEquals("15550100000", c.getString(0));
        }
        assertEquals("Call me back", new DatabaseSync(context).queryStringAt("smsmessages", new String[] { "message" }, "ctcNo=?", new String[] { "15145551234" }, null, 0));
        // the wallet opens the account, where credit is bought
        again.getView().findViewById(R.id.wallet).performClick();
        assertEquals(Myaccount.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // an account the provider does not know is marked unregistered, and calls are refused
        prefs.edit().putLong("lastupdatebal", 0).putString("password", "changed9").commit();
        final DialpadState refused = reopen();
        // The failed check flips the stored state to noreg and shows a toast.
        assertEquals("noreg", prefs.getString("accregistered", ""));
        assertEquals(context.getString(R.string.acct_regerror), ShadowToast.getTextOfLatestToast());
        final int calls = server.host.sipService().getCalls().length;
        refused.digitsText.setText("15145551234");
        refused.getView().findViewById(R.id.dialButton).performClick();
        server.host.settle(3000);
        // With the account unregistered, pressing dial adds no call to the service.
        assertEquals(calls, server.host.sipService().getCalls().length);
    }

    @Test
    public void serviceReregistersOnRestartAndDropsTheAccountsOnUnregister() throws Exception {
        final DialpadState dialer = home("evan3");
        final pjsua_call_info info = new pjsua_call_info();
        dialer.digitsText.setText("15145551234");
        dialer.getView().findViewById(R.id.dialButton).performClick();
        server.host.settle(3000);
        pjsua.call_get_info(Integer.parseInt(lastCall(null).callId), info);
        // The pjsua account id the first call used, before any restart.
        final int before = info.getAcc_id();

        context.sendBroadcast(new Intent("com.meltaria.voip.service.ACTION_SIP_REQUEST_RESTART"));
        server.host.settle();
        // After the restart broadcast, making a call on the old account id fails with a non-zero
        // status, which shows that account was removed.
        assertTrue(pjsua.call_make_call(before, pjsua.pj_str_copy("sip:1@satellite.example:25"), 0, null, null, new int[1]) != 0);
        dialer.digitsText.setText("15145551234");
        dialer.getView().findViewById(R.id.dialButton).performClick();
        server.host.settle(3000);
        pjsua.call_get_info(Integer.parseInt(lastCall(null).callId), info);
        final int after = info.getAcc_id();
        // The call after the restart goes through a newly added account with a different id.
        assertTrue(after != before);

        context.sendBroadcast(new Intent("com.meltaria.voip.service.ACTION_OUTGOING_UNREGISTER"));
        server.host.settle();
        // The unregister broadcast makes the SIP service stop itself.
        assertTrue(shadowOf(server.host.sipService()).isStoppedBySelf());
        // The account added after the restart is gone as well.
        assertTrue(pjsua.call_make_call(after, pjsua.pj_str_copy("sip:1@satellite.example:25"), 0, null, null, new int[1]) != 0);
    }

    @Test
    public void countryPickedFromTheFlagPutsItsPrefixInTheDialer() throws Exception {
        final DialpadState dialer = home("fay4");
        dialer.getView().findViewById(R.id.img_flag).performClick();
        // The flag opens the tab screen of country letters.
        final Activity tabs = server.host.next();
        assertTrue(tabs instanceof CountryCodeTab);
        // Robolectric runs no child activities, so the letter F tab is started directly; the from
        // extra names SipHome, and the pick returns there.
        final Intent letterF = new Intent(context, CountryCode.class).putExtra("letter", "F").putExtra("from", "SipHome");
        final Activity countries = server.host.start(CountryCode.class, letterF);
        final ArrayList<View> france = new ArrayList<>();
        countries.getWindow().getDecorView().findViewsWithText(france, "France", View.FIND_VIEWS_WITH_TEXT);
        france.get(0).performClick();
        final Activity home = server.host.next();
        assertTrue(home instanceof SipHome);
        // Choosing France leaves its calling code, 33, in the dialer.
        assertEquals("33", text((DialpadState) ((SipHome) home).getCurrentFragment(), R.id.digitsText));
    }

    @Test
    @Config(qualifiers = "h1000dp") // a screen with room for the list under the key pad
    public void contactFoundByItsDigitsGoesIntoTheDialer() throws Exception {
        // Fills the device's contacts, so the dialer's search has entries to match.
        PhoneBook.install();
        final DialpadState dialer = home("gus5");
        // The digits 3361 are matched against the stored numbers, and only one contact's number
        // fits.
        dial(dialer, "3361");
        // The sleep lets the filter thread finish, and the settle then delivers its results to the
        // list.
        Thread.sleep(300); // the list's filter runs on a thread of its own
        server.host.settle();
        final ListView list = dialer.getView().findViewById(R.id.autoCompleteList);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0); // Bob's mobile, "+33 6 12 34 56 78" in the phone book
        // The picked contact's formatted number is reduced to digits in the field, and the country
        // label follows.
        assertEquals("33612345678", text(dialer, R.id.digitsText));
        assertEquals("France", text(dialer, R.id.countryy));
        dialer.getView().findViewById(R.id.dialButton).performClick();
        server.host.settle(3000);
        lastCall("sip:33612345678-" + DeviceIdentity.getClientId(context) + "%2315550100000@satellite.example:25");
    }

    @Test
    public void numbersHandedInRewriteToggleAndShortcuts() throws Exception {
        final DialpadState dialer = home("hal6");
        // pendingDial is static, so the next home reads it on opening and shows the number without
        // any typing.
        DialpadState.pendingDial = "33612345678";
        final DialpadState handed = reopen();
        assertEquals("33612345678", text(handed, R.id.digitsText));

        // the account's rewrite rule: a leading 33 becomes 0033
        final ContentValues rule = new ContentValues();
        rule.put("priority", 1);
        // The rule is tied to the account currently chosen in the dialer, so only that account's
        // calls are rewritten.
        rule.put("account", handed.accountChooser.getSelectedAccount().id);
        rule.put("matches", "^33");
        rule.put("replace", "0033");
        // Rows are written with the columns' raw values, through the filters provider that the
        // dialer reads.
        rule.put("action", 2);
        context.getContentResolver().insert(OutgoingFiltersContract.CONTENT_URI, rule);
        final TextView preview = handed.getView().findViewById(R.id.rewriteTextInfo);
        ((MenuItemImpl) handed.applyRewriteItem).invoke();
        // The first toggle turns rewriting on and previews the number after the rule: a leading 33
        // becomes 0033.
        assertEquals("0033612345678", preview.getText().toString());
        assertEquals(View.VISIBLE, preview.getVisibility());
        ((MenuItemImpl) handed.applyRewriteItem).invoke();
        // The second toggle hides the preview and stores the setting as false.
        assertEquals(View.GONE, preview.getVisibility());
        assertFalse(new SettingsStore(context).getBoolean("rewrite_rules_dialer"));

        // The favourite and SMS shortcuts each start their own screen.
        handed.getView().findViewById(R.id.img_fav).performClick();
        assertEquals(Tabfav.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        handed.getView().findViewById(R.id.img_sms).performClick();
        assertEquals(SMSContactList.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
