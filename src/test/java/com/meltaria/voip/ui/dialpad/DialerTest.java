package com.meltaria.voip.ui.dialpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.meltaria.voip.ApiServer;
import com.meltaria.voip.R;
import com.meltaria.voip.api.SipCallSession;
import com.meltaria.voip.splash.Splash;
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

@RunWith(RobolectricTestRunner.class)
public class DialerTest {
    @Rule public ApiServer server = new ApiServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /** Signs up, then starts the program again: the silent login fills the country tables. */
    private DialpadState home(String name) throws Exception {
        assertTrue(server.signUp(name, "secret1", name + "@mail.example") instanceof SipHome);
        server.host.start(Splash.class, new Intent(Intent.ACTION_MAIN));
        final Activity home = server.host.next();
        assertTrue(home instanceof SipHome);
        return (DialpadState) ((SipHome) home).getCurrentFragment();
    }

    /** Presses the keys of the dial pad one by one. */
    private static void dial(DialpadState dialer, String keys) {
        for (char key : keys.toCharArray()) {
            final ArrayList<View> found = new ArrayList<>();
            dialer.getView().findViewById(R.id.dialPad).findViewsWithText(found, String.valueOf(key), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            found.get(0).performClick();
        }
    }

    private String text(DialpadState dialer, int id) {
        return ((TextView) dialer.getView().findViewById(id)).getText().toString();
    }

    /** The last call the SIP service placed, checked against the engine's record of it. */
    private SipCallSession lastCall(String target) {
        final SipCallSession[] calls = server.host.sipService().getCalls();
        final SipCallSession call = calls[calls.length - 1];
        final pjsua_call_info info = new pjsua_call_info();
        assertEquals(0, pjsua.call_get_info(Integer.parseInt(call.callId), info));
        assertEquals(target, info.getRemote_info().getPtr());
        assertEquals(call.peerName, info.getRemote_info().getPtr());
        assertEquals(call.localUri, info.getLocal_info().getPtr());
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue(), call.state);
        return call;
    }

    @Test
    public void callsGoThroughTheSipServiceWithTheContactsDid() throws Exception {
        final DialpadState dialer = home("carl1");
        final String device = DeviceIdentity.getClientId(context);
        final String account = "<sip:" + device + "@satellite.example:25>";

        dial(dialer, "15145551234");
        assertEquals("Canada", text(dialer, R.id.countryy));
        dialer.getView().findViewById(R.id.dialButton).performClick();
        server.host.settle(3000);
        final String did = "15550100000";
        assertEquals(account, lastCall("sip:15145551234-" + device + "%23" + did + "@satellite.example:25").localUri);
        assertEquals("", text(dialer, R.id.digitsText));

        dialer.digitsText.setText("33123456789");
        assertEquals("France", text(dialer, R.id.countryy));
        dialer.getView().findViewById(R.id.dialButton).performClick();
        server.host.settle(3000);
        assertEquals(account, lastCall("sip:33123456789-" + device + "%231555010000" + "1@satellite.example:25").localUri);

        // an empty field recalls the last number dialled
        dialer.getView().findViewById(R.id.dialButton).performClick();
        assertEquals("33123456789", text(dialer, R.id.digitsText));
        assertEquals("33123456789", prefs.getString("lastdialed", ""));
    }
}
