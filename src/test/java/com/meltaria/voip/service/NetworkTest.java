/*
 * Robolectric tests that send the system's connectivity-change broadcast and check whether the
 * program reacts by starting SipService. One test walks the states in order. Before sign-up, no
 * link starts the service. After sign-up, Wi-Fi starts it. Mobile data starts it only after the
 * network settings turn it on. The help menu's disconnect stops the reaction until the user
 * launches the program again. Each check consumes the next started-service intent, so checks
 * depend on the ones before them.
 */
package com.meltaria.voip.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.meltaria.voip.ApiServer;
import com.meltaria.voip.ui.PrefsNetwork;
import com.meltaria.voip.ui.SipHome;
import com.meltaria.voip.ui.dialpad.DialpadState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The system's connectivity broadcast and the SIP service. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * JUnit rule providing the fake API server and the helpers used to sign up, launch screens and
     * let pending work settle.
     */
    @Rule public ApiServer server = new ApiServer();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The system says a link of this type came up: whether the program started its SIP service. */
    private boolean linkUpStartsSip(int type) {
        // Lets earlier work finish first, so a service started by some earlier step is not
        // mistaken for one started by this broadcast.
        server.settle();
        // The broadcast carries a CONNECTED NetworkInfo of the given type, built with
        // Robolectric's shadow factory, in the extra that connectivity receivers read.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)));
        // Runs the main looper until it is idle, so the broadcast receivers have run before the
        // started services are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the oldest started-service intent not yet consumed. A null result means nothing
        // was started.
        final Intent started = shadowOf(app).getNextStartedService();
        return started != null && started.getComponent().getClassName().equals(SipService.class.getName());
    }

    /** Picks the first row of a list the user sees (the settings' mobile data, the menu's disconnect). */
    private static void pickFirst(ListView list) {
        // Clicks position 0 with no view and id 0. Only the position chooses the row, and the
        // looper is then drained so the click's effects land.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLinkComingUpStartsTheSipServiceUntilTheUserDisconnects() throws Exception {
        // Before any account exists, a Wi-Fi link must not start the service.
        assertFalse(linkUpStartsSip(ConnectivityManager.TYPE_WIFI));
        final SipHome home = (SipHome) server.signUp("lea8", "secret11", "");
        assertTrue(linkUpStartsSip(ConnectivityManager.TYPE_WIFI));

        // mobile data only once the network settings allow it
        assertFalse(linkUpStartsSip(ConnectivityManager.TYPE_MOBILE));
        // Opens the network settings screen and picks its first row, which is the mobile-data
        // setting, so the next mobile link is allowed.
        pickFirst(((PreferenceActivity) server.host.start(PrefsNetwork.class, new Intent())).getListView());
        assertTrue(linkUpStartsSip(ConnectivityManager.TYPE_MOBILE));

        // the help menu's disconnect, then the user starts the program again
        ((DialpadState) home.getCurrentFragment()).openHelpMenu();
        shadowOf(Looper.getMainLooper()).idle();
        // The help menu appears as the latest dialog. Its list uses android.R.id.list.
        final Dialog menu = ShadowDialog.getLatestDialog();
        pickFirst((ListView) menu.findViewById(android.R.id.list));
        // After the disconnect, even Wi-Fi must not start the service.
        assertFalse(linkUpStartsSip(ConnectivityManager.TYPE_WIFI));
        // A fresh launch with the account still stored goes straight to the dialer home, and link
        // changes start the service again.
        final Activity again = server.launch();
        assertTrue(again instanceof SipHome);
        assertTrue(linkUpStartsSip(ConnectivityManager.TYPE_WIFI));
    }
}
