/*
 * Robolectric tests of the program's start-up paths, from first sign-up to later silent logins and
 * failure screens, all run against the fake API server. Most tests start through the server's
 * launch or sign-up helpers and check which screen comes next. Reaching home is checked by
 * assertHome: the dialer fragment is showing and the registered flag is set. Network failures are
 * staged by taking a link down, or by removing a host-name line from target/hosts and writing the
 * file back in a finally block so later tests are not affected.
 */
package com.meltaria.voip.splash;

import static com.meltaria.voip.ApiServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltaria.voip.ApiServer;
import com.meltaria.voip.R;
import com.meltaria.voip.api.SipProfile;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.DeviceIdentity;
import com.meltaria.voip.toolbox.PasswordHasher;
import com.meltaria.voip.ui.LoginPrepo;
import com.meltaria.voip.ui.Register;
import com.meltaria.voip.ui.SipHome;
import com.meltaria.voip.ui.dialpad.DialpadState;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule public ApiServer server = new ApiServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Reaching home means SipHome with its dialpad fragment showing, and accregistered set to
     * "reg".
     */
    private void assertHome(Activity screen) {
        assertTrue(screen instanceof SipHome);
        assertTrue(((SipHome) screen).getCurrentFragment() instanceof DialpadState);
        assertEquals("reg", prefs.getString("accregistered", ""));
    }

    @Test
    public void newDeviceSignsUpAndReachesTheDialer() throws Exception {
        // A device with no stored account lands on the register screen, with the country preset.
        final Activity register = server.launch();
        assertTrue(register instanceof Register);
        assertEquals("United States", ((TextView) register.findViewById(R.id.tx_ctryname)).getText().toString());

        // an empty nickname, then a password equal to the nickname, are refused on the screen
        assertNull(server.press(register, R.id.but_register_ok));
        assertEquals(context.getString(R.string.w_common_username), ShadowToast.getTextOfLatestToast());
        type(register, R.id.edi_register_login, "alice1");
        type(register, R.id.edi_register_password, "alice1");
        assertNull(server.press(register, R.id.but_register_ok));
        assertEquals(context.getString(R.string.w_common_password), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt created an account on the server.
        assertFalse(server.api.hasAccount("alice1"));

        type(register, R.id.edi_register_password, "secret1");
        type(register, R.id.edi_register_email, "alice@mail.example");
        assertHome(server.press(register, R.id.but_register_ok));
        // the home offers the SIM once
        final AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.tribsim_intro), shadowOf(offer).getMessage().toString());
        // Accepting the offer sets the simpub preference after the server work settles.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        server.settle();
        assertTrue(prefs.getBoolean("simpub", false));
        assertTrue(server.api.hasAccount("alice1"));
        // Sign-up stores a SIP account. Its acc_id is a SIP URI made from the device's client id,
        // and its data is the password hash in upper case.
        try (Cursor c = context.getContentResolver().query(SipProfile.ACCOUNTS_URI, new String[] { "acc_id", "data" }, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("<sip:" + DeviceIdentity.getClientId(context) + "@satellite.example:25>", c.getString(0));
            assertEquals(PasswordHasher.hashPassword("secret1").toUpperCase(), c.getString(1));
        }
    }

    @Test
    public void knownDeviceThatLostItsAccountLogsInWithItsNickname() throws Exception {
        assertHome(server.signUp("bob42", "secret2", "bob@mail.example"));
        // Deleting every account row makes the next start treat the device as one without an
        // account.
        context.getContentResolver().delete(SipProfile.ACCOUNTS_URI, null, null);

        // the next start finds no account: the settings go and the device is looked up
        final Activity prepo = server.launch();
        assertTrue(prepo instanceof LoginPrepo);
        // That start clears the stored username.
        assertEquals("", prefs.getString("username", ""));
        final EditText nick = prepo.findViewById(R.id.edi_register_login);
        assertEquals("bob42", nick.getText().toString());
        // The server finds the nickname from the device. It is prefilled and locked, so only the
        // password is typed.
        assertFalse(nick.isEnabled());

        type(prepo, R.id.edi_register_password, "secret2");
        assertHome(server.press(prepo, R.id.but_register_ok));
        assertEquals("bob42", prefs.getString("username", ""));
    }

    @Test
    public void registerScreenLogsAnExistingUserInAfterAWrongPassword() throws Exception {
        // The account belongs to another device id, so this device cannot be matched by the device
        // lookup and the user must log in by name.
        ApiServer.account("carol7", "secret3", "another-phone");
        final Activity register = server.launch();
        type(register, R.id.edi_register_login, "carol7");
        type(register, R.id.edi_register_password, "wrong99");
        assertNull(server.press(register, R.id.but_login_ok));
        assertEquals(context.getString(R.string.acct_regerror), ShadowToast.getTextOfLatestToast());
        // After a wrong password, the login button stays visible for another try.
        assertEquals(View.VISIBLE, register.findViewById(R.id.but_login_ok).getVisibility());

        type(register, R.id.edi_register_password, "secret3");
        assertHome(server.press(register, R.id.but_login_ok));
    }

    @Test
    public void nextStartLogsInSilentlySendsThePushIdAndRefreshesOldRates() throws Exception {
        assertHome(server.signUp("dave5", "secret4", ""));
        // A stored push id is sent to the server on the next silent login.
        prefs.edit().putString("c2dmkey", "push-5").commit();

        assertHome(server.launch());
        assertEquals("push-5", server.api.pushId("dave5"));
        final DatabaseSync sync = new DatabaseSync(context);
        // A start refreshes the rates table: its last-update time is within 60 seconds of now, and
        // an FR row is present.
        assertTrue(System.currentTimeMillis() / 1000 - sync.getLastUpdate("rates") < 60);
        assertEquals("France", sync.queryStringAt("rates", new String[] { "CountryName" }, "CountryIso=?", new String[] { "FR" }, null, 0));

        // rates an hour old are kept
        final long hourAgo = System.currentTimeMillis() / 1000 - 3600;
        // Back-dating the last update by an hour does not trigger a new fetch, so the stored time
        // is unchanged.
        sync.setLastUpdate("rates", Long.toString(hourAgo));
        assertHome(server.launch());
        assertEquals(hourAgo, sync.getLastUpdate("rates"));
    }

    @Test
    public void silentLoginRefusedStaysOnSplashWithTheSupportAddress() throws Exception {
        assertHome(server.signUp("erin8", "secret5", ""));
        // A changed stored password makes the silent login fail.
        prefs.edit().putString("password", "changed9").commit();

        final Activity splash = server.host.start(Splash.class, new Intent(Intent.ACTION_MAIN));
        // A refused silent login opens no further screen and leaves the splash showing the support
        // text.
        assertNull(server.host.next());
        assertEquals(context.getString(R.string.acct_regerror), ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) splash.findViewById(R.id.tex_wait)).getText().toString().contains("support@mail.example"));

        // a login that cannot reach the server is no login either
        prefs.edit().putString("password", "secret5").commit();
        final Path hosts = Paths.get("target/hosts");
        final String all = new String(Files.readAllBytes(hosts), StandardCharsets.UTF_8);
        // Drops the API name's line from target/hosts, so the login cannot reach the server. The
        // original text is written back in the finally block.
        Files.write(hosts, all.replace("127.0.0.1 api.example\n", "").getBytes(StandardCharsets.UTF_8));
        try {
            // Clears earlier toasts, so the check below sees the toast from this start only.
            ShadowToast.reset();
            server.host.start(Splash.class, new Intent(Intent.ACTION_MAIN));
            assertNull(server.host.next());
            assertEquals(context.getString(R.string.acct_regerror), ShadowToast.getTextOfLatestToast());
        } finally {
            Files.write(hosts, all.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void withNoLinkUpSplashSaysSoAndStops() throws Exception {
        // With the Wi-Fi link marked not connected, the splash shows the no-link toast and
        // finishes without opening anything.
        ApiServer.link(ConnectivityManager.TYPE_WIFI, false);
        final Activity splash = server.host.start(Splash.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(context.getString(R.string.no3gnowifi), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(server.host.next());
    }

    @Test
    public void whenTheServerNameDoesNotResolveSplashShowsNoNetwork() throws Exception {
        final Path hosts = Paths.get("target/hosts");
        final String all = new String(Files.readAllBytes(hosts), StandardCharsets.UTF_8);
        // Drops the SIP name's line from target/hosts. The splash then shows nonet in red and
        // stops there, and the file is restored in the finally block.
        Files.write(hosts, all.replace("127.0.0.1 sip.example\n", "").getBytes(StandardCharsets.UTF_8));
        try {
            final Activity splash = server.host.start(Splash.class, new Intent(Intent.ACTION_MAIN));
            final TextView status = splash.findViewById(R.id.tex_netinit);
            assertEquals(context.getString(R.string.nonet), status.getText().toString());
            assertEquals(Color.RED, status.getCurrentTextColor());
            assertNull(server.host.next());
        } finally {
            Files.write(hosts, all.getBytes(StandardCharsets.UTF_8));
        }
    }
}
