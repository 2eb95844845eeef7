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

import java.io.File;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test rule: a fresh provider web API stand-in for each test, and the Android host stand-in that
 * runs the program's screens, services, AsyncTasks and threads.
 */
public final class ApiServer extends ExternalResource {
    public ProviderApi api;
    public Host host;

    @Override
    protected void before() throws Exception {
        api = ProviderApi.start();
        host = new Host();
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

    /** Starts the program on a new device on Wi-Fi and signs a user up on its sign-up screen: the screen reached. */
    public Activity signUp(String name, String password, String email) throws Exception {
        final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
            final boolean up = type == ConnectivityManager.TYPE_WIFI;
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
        host.start(Splash.class, new Intent(Intent.ACTION_MAIN));
        final Activity register = host.next();
        ((EditText) register.findViewById(R.id.edi_register_login)).setText(name);
        ((EditText) register.findViewById(R.id.edi_register_password)).setText(password);
        ((EditText) register.findViewById(R.id.edi_register_email)).setText(email);
        register.findViewById(R.id.but_register_ok).performClick();
        host.settle(3000);
        return host.next();
    }

    /** Unpacks the database asset where the provider opens it, as ui.Register does on a device. */
    public static void installDb(Context context) throws Exception {
        final File db = context.getDatabasePath("meltaria.db");
        AssetExtractor.extractGzipAsset(context, "zipPrepoDB", db.getParent(), db.getName());
    }
}
