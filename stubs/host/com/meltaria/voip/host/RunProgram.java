// The run command's driver (README): starts the program the way Android does, under Robolectric,
// with the provider's web API stand-in running. It launches splash.Splash, follows each screen the
// program opens, prints what each screen shows and writes its PNG to target/screens/. With
// -Duser=<nickname> -Dpassword=<password> [-Demail=<address>] it types them into the sign-up screen
// and presses its button, as a person would; -Dstarts=2 starts the program a second time after
// it reached the home screen.
package com.meltaria.voip.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.meltaria.voip.R;
import com.meltaria.voip.splash.Splash;
import com.meltaria.voip.stub.ProviderApi;
import com.meltaria.voip.ui.Register;
import com.meltaria.voip.ui.SipHome;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunProgram {
    private int screens;

    @Test
    public void run() throws Exception {
        final ProviderApi api = ProviderApi.start();
        final Host host = new Host();
        new File("target/screens").mkdirs();
        onWifi(RuntimeEnvironment.getApplication());
        try {
            for (int start = 1; start <= Integer.getInteger("starts", 1); start++) {
                System.out.println("==== start " + start);
                Activity screen = host.start(Splash.class, new Intent(Intent.ACTION_MAIN));
                while (screen != null) {
                    show(screen);
                    if (screen instanceof Register && System.getProperty("user") != null) {
                        signUp(screen);
                        host.settle(3000);
                    }
                    if (screen instanceof SipHome) {
                        break;
                    }
                    screen = host.next();
                }
            }
        } finally {
            host.stop();
            api.stop();
        }
    }

    /** The phone is on wifi; the mobile link is down. */
    static void onWifi(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    private void show(Activity screen) throws Exception {
        final String png = String.format("target/screens/%02d-%s.png", ++screens, screen.getClass().getSimpleName());
        System.out.println("---- " + screen.getClass().getName() + " (" + png + ")");
        System.out.print(Host.texts(screen));
        Host.shot(screen, png);
    }

    private static void signUp(Activity screen) {
        ((EditText) screen.findViewById(R.id.edi_register_login)).setText(System.getProperty("user"));
        ((EditText) screen.findViewById(R.id.edi_register_password)).setText(System.getProperty("password"));
        ((EditText) screen.findViewById(R.id.edi_register_email)).setText(System.getProperty("email", ""));
        System.out.println("(typed the nickname and password, pressed the sign-up button)");
        screen.findViewById(R.id.but_register_ok).performClick();
    }
}
