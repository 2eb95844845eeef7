/*
 * Drives the SMS screens end to end under Robolectric against the test server. Each test starts
 * signed in, seeds rows straight into the SMS contacts table through the content resolver, opens
 * the contact list from the dialer's SMS icon and then a chat. It then checks the views as well as
 * what the server and the local tables recorded. The helpers share the application context and
 * default preferences with the code under test, so values written here, such as the password, are
 * the ones the screens read. server.settle() after each action lets queued work finish before
 * asserting. server.host.next() hands back the screen the last action started, or null when none
 * started.
 */
package com.meltaria.voip.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltaria.voip.ApiServer;
import com.meltaria.voip.PhoneBook;
import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.ui.SipHome;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    /**
     * The rule gives each test a server whose api side can be seeded (incoming texts, DIDs) and
     * read back (sent texts), and whose host side follows the activities the app starts.
     */
    @Rule public ApiServer server = new ApiServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * These are the same provider URIs the chat code uses, so rows inserted and counted here are
     * the rows the screens see.
     */
    private static final Uri CONTACTS = Uri.parse(SMSChat.contactsUri);
    private static final Uri MESSAGES = Uri.parse(SMSChat.messagesUri);
    private Activity home;

    @Before
    public void signedUp() throws Exception {
        // Every test starts from this sign-up; the activity returned is the dialer, whose SMS icon
        // smsList taps.
        home = server.signUp("sara1", "secret1", "sara@mail.example");
    }

    /** The SMS contact list as the dialer's SMS icon opens it. */
    private SMSContactList smsList() throws Exception {
        home.findViewById(R.id.img_sms).performClick();
        // Settling first lets the click's work start the list before it is taken from the host.
        server.settle();
        return (SMSContactList) server.host.next();
    }

    /**
     * Inserts one SMS contact row with its flags as "0"/"1" strings. The first test shows that a
     * row is listed only with isSMS "1" and isDel "0", and newMsg "1" shows the new-message mark.
     */
    private void contact(String name, String number, String newMsg, String isSMS, String isDel) {
        final ContentValues v = new ContentValues();
        v.put("ctcName", name);
        v.put("ctcNo", number);
        v.put("newMsg", newMsg);
        v.put("isSMS", isSMS);
        v.put("isDel", isDel);
        context.getContentResolver().insert(CONTACTS, v);
    }

    /** The chat with the one listed contact, opened by tapping its row. */
    private SMSChat chatWith(String name, String number) throws Exception {
        // Seeded as an SMS contact, not deleted and with nothing new, so it is the list's only
        // row, at position 0.
        contact(name, number, "0", "1", "0");
        final ListView rows = smsList().findViewById(R.id.smscontactlist);
        // A null view is enough here: the item listener only needs position 0.
        rows.performItemClick(null, 0, 0);
        return (SMSChat) server.host.next();
    }

    /** Back to the list and into the same chat again, as a person does. */
    private SMSChat reopen(SMSChat chat) throws Exception {
        // Back starts a fresh contact list and the tap starts a fresh chat, so callers must use
        // the returned chat, not the old one.
        chat.onBackPressed();
        final ListView rows = server.host.next().findViewById(R.id.smscontactlist);
        rows.performItemClick(null, 0, 0);
        return (SMSChat) server.host.next();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The texts of the chat's message rows, own and received. */
    private static List<String> shown(SMSChat chat) {
        final ListView list = chat.findViewById(R.id.sms_messages);
        final List<String> all = new ArrayList<>();
        // The adapter is tested on every pass because a chat with no messages may have none; that
        // case returns an empty list, which the deleted-conversation test relies on.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            final View row = list.getAdapter().getView(i, null, list);
            // A row counts as own when its A text view is visible; otherwise its text is read from
            // the B view, as received.
            final boolean own = row.findViewById(R.id.chatrowmsg_a).getVisibility() == View.VISIBLE;
            all.add((own ? "me: " : "them: ") + text(row, own ? R.id.chatrowmsg_a : R.id.chatrowmsg_b));
        }
        return all;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void send(SMSChat chat, String message) {
        ((EditText) chat.findViewById(R.id.edt_input)).setText(message);
        // Settling after the tap lets the server call and the list refresh finish before send
        // returns.
        chat.findViewById(R.id.chat_send_message).performClick();
        server.settle();
    }

    private String stored(String column, String number) {
        try (Cursor c = context.getContentResolver().query(CONTACTS, new String[] { column }, "ctcNo=?", new String[] { number }, null)) {
            // Only the first matching row is read; null when the number has no contact row.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private int messages(String number) {
        try (Cursor c = context.getContentResolver().query(MESSAGES, new String[] { "message" }, "ctcNo=?", new String[] { number }, null)) {
            // Counts every stored message row for the number, sent and received alike.
            return c.getCount();
        }
    }

    private static AlertDialog alert() {
        // This is the latest dialog of any kind, cast, so it is only valid right after an action
        // that shows an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listShowsSmsContactsWithNewMessageMarksAndOpensTheChat() throws Exception {
        // Four rows: one plain, one with a new message, one deleted and one not marked for SMS;
        // only the first two may be listed.
        contact("Zoe", "15145550101", "0", "1", "0");
        contact("Adam", "15145550102", "1", "1", "0");
        contact("Gone", "15145550103", "0", "1", "1");
        contact("Caller", "15145550104", "0", "0", "0");
        final ListView rows = smsList().findViewById(R.id.smscontactlist);
        assertEquals(2, rows.getAdapter().getCount());
        // The contact with the new message is at position 0 and shows the mark; the plain one
        // follows without it.
        final View adam = rows.getAdapter().getView(0, null, rows);
        assertEquals("Adam", text(adam, R.id.pseudo));
        assertEquals(View.VISIBLE, adam.findViewById(R.id.img_newmsg).getVisibility());
        final View zoe = rows.getAdapter().getView(1, null, rows);
        assertEquals("15145550101", text(zoe, R.id.phoneno));
        assertFalse(zoe.findViewById(R.id.img_newmsg).getVisibility() == View.VISIBLE);
        // Listing a contact whose newMsg is "1" sets the shared newmsg flag in preferences.
        assertTrue(prefs.getBoolean("newmsg", false));

        // The new-message mark is itself a way into that contact's chat.
        adam.findViewById(R.id.img_newmsg).performClick();
        assertEquals("Adam", text(server.host.next(), R.id.tex_name));
        rows.performItemClick(zoe, 1, 1);
        final SMSChat chat = (SMSChat) server.host.next();
        assertEquals("Zoe", text(chat, R.id.tex_name));
        assertEquals("15145550101", text(chat, R.id.tex_phone));
        // Opening a chat records its number under inchatwith, the key the rename test later reads.
        assertEquals("15145550101", prefs.getString("inchatwith", ""));
    }

    @Test
    public void contactAddedByHandIsListedAndAWrongNumberIsRefused() throws Exception {
        final SMSContactList list = smsList();
        // A stale pick left in preferences must not prefill the hand-entry dialog, which the empty
        // name asserted next proves.
        prefs.edit().putString("edctcname", "Old pick").commit();
        list.findViewById(R.id.img_addctc).performClick();
        final Dialog add = ShadowDialog.getLatestDialog();
        assertEquals("", text(add, R.id.etx_name));
        ((EditText) add.findViewById(R.id.etx_name)).setText("Bea");
        ((EditText) add.findViewById(R.id.etx_phone)).setText("12");
        add.findViewById(R.id.butsave).performClick();
        // A two-digit number is refused: the dialog shows the invalid-number text in place, and no
        // screen starts.
        assertEquals(context.getString(R.string.invalidnum), text(add, R.id.tex_msg));
        assertNull(server.host.next());

        ((EditText) add.findViewById(R.id.etx_phone)).setText("15145550105");
        add.findViewById(R.id.butsave).performClick();
        // A valid save restarts the contact list with the new contact as its first row, stored
        // with isSMS "1".
        final ListView rows = server.host.next().findViewById(R.id.smscontactlist);
        assertEquals("Bea", text(rows.getAdapter().getView(0, null, rows), R.id.pseudo));
        assertEquals("1", stored("isSMS", "15145550105"));
    }

    @Test
    public void contactPickedFromThePhoneBookFillsTheAddDialog() throws Exception {
        // Replaces the device contacts with the fixed test phone book, so a picked contact URI
        // resolves to known names and numbers.
        PhoneBook.install();
        final SMSContactList list = smsList();
        list.findViewById(R.id.img_addctcbook).performClick();
        final ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        // The list asks the picker with request code 199; receiveResult answers it with a contact
        // URI as the system picker would.
        assertEquals(199, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/8")));

        final Dialog add = ShadowDialog.getLatestDialog();
        assertEquals("Pat Book", text(add, R.id.etx_name));
        assertEquals("15145550106", text(add, R.id.etx_phone));
        add.findViewById(R.id.butsave).performClick();
        assertEquals("Pat Book", stored("ctcName", "15145550106"));

        // a contact's only number gets its North American 1 as a number chosen from several does
        list.findViewById(R.id.img_addctcbook).performClick();
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/9")));
        // Contact 9's one number is "(514) 555-0107", ten digits with no country code, and it
        // arrives as 15145550107.
        assertEquals("15145550107", text(ShadowDialog.getLatestDialog(), R.id.etx_phone));
    }

    @Test
    public void chatSendsAnSmsAndShowsItWithTheDidTheServerGave() throws Exception {
        final SMSChat chat = chatWith("Zoe", "15145550101");
        // Before anything has been sent, the chat offers the invite button.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.bt_invite).getVisibility());
        send(chat, "Hello Zoe");
        assertEquals(Arrays.asList("me: Hello Zoe"), shown(chat));
        // A send that succeeds empties the input field.
        assertEquals("", text(chat, R.id.edt_input));
        // The server keeps each sent text as "to <number>: <text>".
        assertEquals(Arrays.asList("to 15145550101: Hello Zoe"), server.api.sentSms("sara1"));
        // The send's answer carries an 11-digit DID, which is stored on the contact's row.
        assertEquals(11, stored("didNo", "15145550101").length());

        // a send the server refuses keeps the text and says so
        prefs.edit().putString("password", "changed9").commit();
        // Changing the saved password makes the server refuse the next send.
        send(chat, "Lost?");
        assertEquals(context.getString(R.string.chat_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Lost?", text(chat, R.id.edt_input));
        // Only the first message is stored; the refused one adds no row.
        assertEquals(1, messages("15145550101"));
    }

    @Test
    public void smsToTheDidIsReceivedInPagesAndRefreshesTheOpenChat() throws Exception {
        final SMSChat chat = chatWith("Zoe", "15145550101");
        send(chat, "Hello Zoe");
        final String did = stored("didNo", "15145550101");
        // The reply is seeded for the DID the first send stored, and the i_rcvsms broadcast makes
        // the app fetch it.
        assertTrue(server.api.incomingSms(did, "15145550101", "Hi & bye"));
        context.sendBroadcast(new Intent("i_rcvsms"));
        server.settle();
        // The open chat refreshes itself; the received text comes after the sent one, with the
        // ampersand unchanged.
        assertEquals(Arrays.asList("me: Hello Zoe", "them: Hi & bye"), shown(chat));

        // Sixty more texts at once, so 62 messages in all must be gathered across pages.
        for (int i = 0; i < 60; i++) {
            server.api.incomingSms(did, "15145550101", "n" + i);
        }
        context.sendBroadcast(new Intent("i_rcvsms"));
        server.settle();
        assertEquals(62, messages("15145550101"));
        assertEquals("them: n59", shown(chat).get(61));
        // With the chat open, the contact is not left marked as having new messages, and no
        // smsspage paging position remains in preferences.
        assertEquals("0", stored("newMsg", "15145550101"));
        assertFalse(prefs.contains("smsspage"));
    }

    @Test
    public void renameKeepsTheOldNameOnCancelAndReopensTheChatOnSave() throws Exception {
        final SMSChat chat = chatWith("Zoe", "15145550101");
        // The edit dialog holds the name in an editable field and the number as plain text.
        chat.findViewById(R.id.img_editctc).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Zoe", text(edit, R.id.etx_name));
        assertEquals("15145550101", text(edit, R.id.tex_phone));
        // Cancel closes the dialog without starting anything, so the name is kept.
        edit.findViewById(R.id.butcancel).performClick();
        assertFalse(edit.isShowing());
        assertNull(server.host.next());

        chat.findViewById(R.id.img_editctc).performClick();
        edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etx_name)).setText("Zoe Smith");
        edit.findViewById(R.id.butsave).performClick();
        // Saving starts a new chat with the new name, stores it, and finishes the old chat.
        assertEquals("Zoe Smith", text(server.host.next(), R.id.tex_name));
        assertEquals("Zoe Smith", stored("ctcName", "15145550101"));
        assertTrue(chat.isFinishing());
        // the replaced chat going away leaves the open one marked for the live refresh
        chat.onDestroy();
        assertEquals("15145550101", prefs.getString("inchatwith", ""));
    }

    @Test
    public void deletedConversationIsGoneHereAndOnTheServerAndStaysGone() throws Exception {
        final String zoe = "15145550101";
        final String ann = "15145550102";
        final SMSChat chat = chatWith("Zoe", zoe);
        send(chat, "Hello Zoe");
        // Ann's text comes in the same second as Zoe's
        server.api.receiveSms("sara1", ann, "Hey");
        server.api.incomingSms(stored("didNo", zoe), zoe, "Hi");
        context.sendBroadcast(new Intent("i_rcvsms"));
        server.settle();
        // The first number holds the sent text plus its reply; the second holds its one text.
        assertEquals(2, messages(zoe));
        assertEquals(1, messages(ann));

        chat.findViewById(R.id.img_delsms).performClick();
        assertEquals(context.getString(R.string.confirm_delete_message), shadowOf(alert()).getMessage().toString());
        // The neutral button cancels: nothing is deleted and no screen starts.
        alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        server.settle();
        assertEquals(2, messages(zoe));
        assertNull(server.host.next());

        chat.findViewById(R.id.img_delsms).performClick();
        // Confirming deletes locally and at the server, whose sent list for the account becomes
        // empty, and returns to the contact list.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        server.settle();
        final ListView rows = server.host.next().findViewById(R.id.smscontactlist);
        assertEquals(0, messages(zoe));
        assertTrue(server.api.sentSms("sara1").isEmpty());
        // the contact stays, and the next sync brings nothing back
        rows.performItemClick(null, 0, 0);
        // Reopening the chat shows no messages, and the other number's text survives the deletion.
        assertTrue(shown((SMSChat) server.host.next()).isEmpty());
        assertEquals(0, messages(zoe));
        assertEquals(1, messages(ann));
    }

    @Test
    public void deletedContactLeavesTheListAndFreesItsDid() throws Exception {
        final String zoe = "15145550101";
        SMSChat chat = chatWith("Zoe", zoe);
        send(chat, "Hello Zoe");
        final String did = stored("didNo", zoe);
        chat = reopen(chat);
        // The reopened chat shows the stored DID in its header.
        assertEquals(did, text(chat, R.id.tex_did));

        chat.findViewById(R.id.img_delctc).performClick();
        // The delete title is the delete word, a space and the number; the neutral button cancels,
        // leaving isDel "0".
        assertEquals(context.getString(R.string.delete) + " " + zoe, shadowOf(alert()).getTitle().toString());
        alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("0", stored("isDel", zoe));

        // offline, the contact goes here only; the server keeps its DID
        final ConnectivityManager links = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = links.getActiveNetworkInfo();
        // With no active network the app sees itself offline.
        shadowOf(links).setActiveNetworkInfo(null);
        chat.findViewById(R.id.img_delctc).performClick();
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        server.settle();
        // Offline: the no-network toast shows, no screen starts, and the server still accepts
        // texts on the DID, so it was not released.
        assertEquals(context.getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
        assertNull(server.host.next());
        assertTrue(server.api.incomingSms(did, zoe, "still there?"));

        // Restoring the saved network info lets the next delete reach the server.
        shadowOf(links).setActiveNetworkInfo(wifi);
        chat.findViewById(R.id.img_delctc).performClick();
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        server.settle();
        final Activity list = server.host.next();
        // Back online, the list shows its empty image, the row gets isDel "1", and the server no
        // longer routes texts to the DID.
        assertEquals(View.VISIBLE, list.findViewById(R.id.im_nocontact).getVisibility());
        assertEquals("1", stored("isDel", zoe));
        assertFalse(server.api.incomingSms(did, zoe, "hello?"));
    }

    @Test
    public void freeInviteIsSentAndTheReturnedDidKept() throws Exception {
        final String zoe = "15145550101";
        final SMSChat chat = chatWith("Zoe", zoe);
        chat.findViewById(R.id.bt_invite).performClick();
        final Dialog invite = ShadowDialog.getLatestDialog();
        // The invite dialog is prefilled with the contact's name as greeting and the account name
        // as signature.
        assertEquals("Zoe", text(invite, R.id.etx_hello));
        assertEquals("sara1", text(invite, R.id.etx_signature));
        final EditText hello = invite.findViewById(R.id.etx_hello);
        // 150 characters alone are under 160, so the refusal shows the limit is checked on the
        // whole invite, with its added text and signature.
        hello.setText(new String(new char[150]).replace('\0', 'x'));
        invite.findViewById(R.id.butsend).performClick();
        assertEquals(context.getString(R.string.plz_do_not_exceed_x, 160), text(invite, R.id.tex_errormsg));
        assertTrue(server.api.sentSms("sara1").isEmpty());

        hello.setText("Hi Zoe");
        invite.findViewById(R.id.butsend).performClick();
        server.settle();
        // A sent invite returns to the contact list.
        assertTrue(server.host.next() instanceof SMSContactList);
        // The invite is the greeting, a fixed line with the app name and site, then " - " and the
        // signature.
        final String sent = "Hi Zoe, join me on " + context.getString(R.string.app_name) + " for cheap calls and SMS: http://www.voip-app.example - sara1";
        assertEquals(Arrays.asList("to " + zoe + ": " + sent), server.api.sentSms("sara1"));
        // The invite gives the contact an 11-digit DID and is stored as its only message, read
        // back through DatabaseSync.
        assertEquals(11, stored("didNo", zoe).length());
        assertEquals(1, messages(zoe));
        assertEquals(sent, new DatabaseSync(context).queryStringAt("smsmessages", new String[] { "message" }, "ctcNo=?", new String[] { zoe }, null, 0));
    }

    @Test
    public void callButtonHandsTheNumberToTheDialer() throws Exception {
        final SMSChat chat = chatWith("Zoe", "15145550101");
        // The call button starts the dialer with the contact's number in its digits field.
        chat.findViewById(R.id.bt_call).performClick();
        final Activity dialer = server.host.next();
        assertTrue(dialer instanceof SipHome);
        assertEquals("15145550101", text(dialer, R.id.digitsText));
    }
}
