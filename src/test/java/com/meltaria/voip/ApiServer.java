/*
 * JUnit rule for Robolectric tests. Before each test it starts a ProviderApi and a Host and sets
 * wifi connected and mobile disconnected; after each test it stops both. Its helpers drive the
 * program's screens as a user would: launch, type into a field, press a button and take the next
 * screen Host reports, settling between steps so background work finishes first.
 */
package com.meltaria.voip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.meltaria.voip.host.Host;
import com.meltaria.voip.splash.Splash;
import com.meltaria.voip.stub.ProviderApi;
import com.meltaria.voip.toolbox.AssetExtractor;
import com.meltaria.voip.toolbox.PasswordHasher;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test rule: a fresh provider web API stand-in for each test, and the Android host stand-in that
 * runs the program's screens, services, AsyncTasks and threads.
 */
public final class ApiServer extends ExternalResource {
    /**
     * Public so tests can reach both directly. New ones are created in before, so nothing carries
     * over from one test to the next.
     */
    public ProviderApi api;
    public Host host;

    @Override
    protected void before() throws Exception {
        api = ProviderApi.start();
        host = new Host();
        // Each test starts with wifi up and mobile down; tests call link to change that.
        link(ConnectivityManager.TYPE_WIFI, true);
        link(ConnectivityManager.TYPE_MOBILE, false);
    }

    /** Puts a link of the device up or down (the tests start on wifi). */
    public static void link(int type, boolean up) {
        // Static because it works on the shared Robolectric application rather than on this rule's
        // fields. The network info always reports subtype 0 and available true; only the connected
        // or disconnected state follows up.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
                ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Override
    protected void after() {
        api.stop();
        host.stop();
    }

    /** Runs the queued AsyncTasks and the main looper until neither has anything left to do. */
    public void settle() {
        host.settle();
    }

    /** Starts the program as the launcher does: the screen it opens. */
    public Activity launch() throws Exception {
        host.start(Splash.class, new Intent(Intent.ACTION_MAIN));
        // next gives the screen that the start opened.
        return host.next();
    }

    /**
     * Sets the text directly. The id must name an EditText on that screen, or the lookup or the
     * cast fails.
     */
    public static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Presses a button and lets the program answer: the screen that follows. */
    public Activity press(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        // Settling first lets the work started by the click finish before next is asked for the
        // following screen.
        host.settle(3000);
        return host.next();
    }

    /** Signs a user up from the program's start on a new device, as a person would: the screen that follows. */
    public Activity signUp(String name, String password, String email) throws Exception {
        // The first screen after launch must be the registration screen, since its fields are
        // filled in directly.
        final Activity register = launch();
        type(register, R.id.edi_register_login, name);
        type(register, R.id.edi_register_password, password);
        type(register, R.id.edi_register_email, email);
        return press(register, R.id.but_register_ok);
    }

    /** An account the provider already has, made the way the app's sign-up makes one. */
    public static void account(String name, String password, String deviceId) throws Exception {
        // The password is hashed with PasswordHasher, as the app does, and the email is built from
        // the name.
        try (InputStream in = new URL("https://api.voipservice.example/register?username=" + name + "&userpwd="
                + PasswordHasher.hashPassword(password) + "&deviceId=" + deviceId + "&email=" + name + "@mail.example").openStream()) {
            // Reading the whole response makes the request complete before the method returns;
            // try-with-resources closes the stream.
            in.readAllBytes();
        }
    }

    /** Unpacks the database asset where the provider opens it, as ui.Register does on a device. */
    public static void installDb(Context context) throws Exception {
        // getDatabasePath gives the full file path; its parent directory and its name are passed
        // separately to extractGzipAsset.
        final File db = context.getDatabasePath("meltaria.db");
        AssetExtractor.extractGzipAsset(context, "zipPrepoDB", db.getParent(), db.getName());
    }
}
