/*
 * Robolectric tests of the app's C2DM push handling against the provider API that the ApiServer
 * rule runs. Registration is checked through the service intents the host records at each launch
 * and through the push id the provider ends up holding for the account. Pushed texts arrive as
 * broadcast RECEIVE intents. Their effects are read from the notification manager's shadow, the
 * screens the host reports in order, the local database and the open chat's text.
 */
package com.meltaria.voip.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.meltaria.voip.ApiServer;
import com.meltaria.voip.R;
import com.meltaria.voip.host.Host;
import com.meltaria.voip.sms.NotificationReceiver;
import com.meltaria.voip.sms.SMSChat;
import com.meltaria.voip.splash.Splash;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.ui.SipHome;

import java.net.URLEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Google's push service talking to the program: registration, and pushed messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The app sends REGISTER to ask for a push id; the answer comes back as a REGISTRATION
     * broadcast that carries either registration_id or error.
     */
    private static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    @Rule public ApiServer server = new ApiServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Google's push service delivers an intent to the program's receiver. */
    private void google(Intent intent) {
        // The package name goes on as the intent's category before the broadcast, and settle
        // follows so the assertions after it run once the broadcast's work is done.
        context.sendBroadcast(intent.addCategory(context.getPackageName()));
        server.settle();
    }

    private void push(String type, String from, String text) throws Exception {
        // The text is URL-encoded as UTF-8, the form ProviderApi.receiveSms also stores, so "Hello
        // there & bye" travels as "Hello+there+%26+bye" and the screens must decode it; a null
        // text skips encode and leaves zemsg null.
        google(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msgtype", type).putExtra("fromno", from)
                .putExtra("zemsg", text == null ? null : URLEncoder.encode(text, "UTF-8")));
    }

    /** The user taps the program's notification: the screen it opens. */
    private Activity tap() throws Exception {
        // Only notification id 1 with no tag is read. The second tap in
        // smsPushWhileAnotherChatIsOpenOpensTheMessageAndSyncsIt therefore relies on a newer text
        // reusing that id.
        final Notification shown = shadowOf(notifications).getNotification(1);
        shown.contentIntent.send();
        return server.host.next();
    }

    private Activity chatWith(String name, String number) throws Exception {
        // ctcdid is empty, so the chat opens without a DID for the conversation.
        return server.host.start(SMSChat.class, new Intent(context, SMSChat.class).putExtra("ctcname", name)
                .putExtra("ctcnumber", number).putExtra("ctcdid", ""));
    }

    private void assertShown(Activity screen, String from, String text) {
        assertTrue(screen instanceof NotificationReceiver);
        assertEquals(from, ((TextView) screen.findViewById(R.id.tex_from)).getText().toString());
        assertEquals(text, ((TextView) screen.findViewById(R.id.tex_message)).getText().toString());
    }

    private String stored(String from) {
        // The provider keeps texts URL-encoded, so a match with the plain text shows the sync
        // decoded them before saving.
        return new DatabaseSync(context).queryStringAt("smsmessages", new String[] { "message" }, "ctcNo=?", new String[] { from }, null, 0);
    }

    @Test
    public void splashAsksGoogleForAPushIdThatTheNextLoginSends() throws Exception {
        server.signUp("frank3", "secret6", "");
        // Nothing is recorded before the first launch, so the intent removed below comes from that
        // launch.
        assertTrue(server.host.otherServices.isEmpty());

        assertTrue(server.launch() instanceof SipHome);
        // remove(0) consumes the intent, so later checks of otherServices see only what later
        // launches send.
        final Intent ask = server.host.otherServices.remove(0);
        assertEquals(REGISTER, ask.getAction());
        assertEquals("YOUR_C2DM_SENDER_ID", ask.getStringExtra("sender"));
        assertEquals(context.getPackageName(), ((PendingIntent) ask.getParcelableExtra("app")).getCreatorPackage());

        // a failed registration stores nothing: the next start asks again
        google(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
        server.launch();
        assertEquals(REGISTER, server.host.otherServices.remove(0).getAction());

        google(new Intent(REGISTRATION).putExtra("registration_id", "APA91-frank3"));
        server.launch();
        // After a successful registration the next launch asks for no id. pushId then reads back
        // the registration_id value that the login sent.
        assertTrue(server.host.otherServices.isEmpty());
        assertEquals("APA91-frank3", server.api.pushId("frank3"));
    }

    @Test
    public void smsPushWhileAnotherChatIsOpenOpensTheMessageAndSyncsIt() throws Exception {
        server.signUp("gina4", "secret7", "");
        chatWith("Hal", "15145550111");
        server.api.receiveSms("gina4", "15145550122", "Hello there & bye");
        push("smsmsg", "15145550122", "Hello there & bye");
        // The sender differs from the open chat's number, so the text gets a notification and
        // opens no screen on its own.
        assertEquals(1, shadowOf(notifications).size());
        assertNull(server.host.next());

        // No contact holds 15145550122, so the unknown string plus the number stands in as the
        // sender.
        assertShown(tap(), context.getString(R.string.unknown) + " 15145550122", "Hello there & bye");
        assertEquals("Hello there & bye", stored("15145550122"));

        // the next text's notification opens that text
        server.api.receiveSms("gina4", "15145550123", "Me too");
        push("smsmsg", "15145550123", "Me too");
        assertShown(tap(), context.getString(R.string.unknown) + " 15145550123", "Me too");
    }

    @Test
    public void smsPushBeforeAnyChatShowsTheMessageAfterTheLogin() throws Exception {
        server.signUp("hugo5", "secret8", "");
        server.api.receiveSms("hugo5", "15145550133", "Call me");
        push("smsmsg", "15145550133", "Call me");

        // With no screen running, the tap starts at the splash. next then returns the screens in
        // the order they started: Splash, the message, then SipHome.
        final Activity splash = tap();
        assertTrue(splash instanceof Splash);
        // the message shows over the home the login opened
        assertShown(server.host.next(), context.getString(R.string.unknown) + " 15145550133", "Call me");
        assertTrue(server.host.next() instanceof SipHome);
        assertEquals("Call me", stored("15145550133"));
    }

    @Test
    public void smsPushFromTheOpenChatRefreshesIt() throws Exception {
        server.signUp("iris6", "secret9", "");
        final Activity chat = chatWith("Jo", "15145550144");
        server.api.receiveSms("iris6", "15145550144", "On my way");
        push("smsmsg", "15145550144", "On my way");

        // A text from the open chat's own number shows only in that chat, with no notification and
        // no new screen.
        assertEquals(0, shadowOf(notifications).size());
        assertNull(server.host.next());
        assertTrue(Host.texts(chat).contains("On my way"));
    }

    @Test
    public void pushWithoutAMessageOpensTheHomeOfARegisteredUser() throws Exception {
        // A push with no msgtype, number or text opens nothing while no user has signed up. Once
        // one has, it opens the home.
        push(null, null, null);
        assertNull(server.host.next());

        server.signUp("kim7", "secret10", "");
        push(null, null, null);
        assertTrue(server.host.next() instanceof SipHome);
    }
}
