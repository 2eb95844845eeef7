/*
 * Drives the hotspot screens through the ApiServer rule and Robolectric's shadows: the map opened
 * from the info menu, the tap that offers to save a network, and the Wi-Fi settings' add and list
 * tabs. Hotspots are registered directly at the provider, as another phone of the same user would
 * do it. Places are added to HostGeocoder.PLACES so that addresses can be found. The device's
 * position is set through the location manager's shadow before a screen is opened. Every test
 * starts from a signed-up alice1, so the hotspots registered under that name count as the user's
 * own.
 */
package com.meltaria.voip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.maps.OverlayItem;
import com.meltaria.voip.ApiServer;
import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.host.Host;
import com.meltaria.voip.host.HostGeocoder;
import com.meltaria.voip.toolbox.PasswordHasher;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class HotspotTest {
    @Rule public ApiServer server = new ApiServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Its shadow sets last known locations and simulated fixes, and lists the listeners registered
     * for updates.
     */
    private final LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    /** A new device signs up as alice1 and reaches the dialer, as StartTest does. */
    @Before
    public void signUp() throws Exception {
        server.signUp("alice1", "secret1", "alice@mail.example");
    }

    /** A hotspot registered with the provider from elsewhere (another phone of that user). */
    private static void registered(String user, String password, double lat, double lng, String ssid) throws Exception {
        // Locale.US keeps a decimal point in the %f coordinates whatever the default locale, and
        // %f gives six decimals, for example -34.605000. The password is sent as its hash and the
        // SSID URL-encoded.
        try (InputStream in = new URL(String.format(Locale.US, "https://api.nimbus.example/registerHotspot?username=%s&userpwd=%s"
                + "&latitude=%f&longitude=%f&ssid=%s&isSecure=true", user, PasswordHasher.hashPassword(password), lat, lng,
                URLEncoder.encode(ssid, "UTF-8"))).openStream()) {
            // The body is read to the end, so the registration has been answered before the test
            // goes on.
            in.readAllBytes();
        }
    }

    /** A place the device's geocoder knows. */
    private static void place(double lat, double lng, String street, String city) {
        // Every place gets NY as its admin area and United States as its country; the street may
        // be null, as one test passes it.
        final Address a = new Address(Locale.US);
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setAddressLine(0, street);
        a.setLocality(city);
        a.setAdminArea("NY");
        a.setCountryName("United States");
        // The list is static; the list-tab test clears it itself partway through.
        HostGeocoder.PLACES.add(a);
    }

    private static Location at(double lat, double lng) {
        final Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** The hotspot map, opened from the info menu's row as TribConfig lists it, the device being at lat, lng. */
    private InfoHotspot map(double lat, double lng) throws Exception {
        // Every provider gets the same fix, so whichever one the map asks for returns lat, lng.
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setLastKnownLocation(provider, at(lat, lng));
        }
        new TribConfig();
        // Each row holds the label resource at index 0 and the activity class at index 2; the row
        // labelled menu_hotspot is the one opened.
        for (Object[] row : TribConfig.INFO_ITEMS) {
            if (row[0].equals(R.string.menu_hotspot)) {
                return (InfoHotspot) server.host.start((Class<? extends Activity>) row[2], new Intent());
            }
        }
        throw new AssertionError("no hotspot row");
    }

    private static HotspotOverlay pins(InfoHotspot map) {
        // The map is expected to carry exactly one overlay, the hotspot pins.
        assertEquals(1, map.mapView.getOverlays().size());
        return (HotspotOverlay) map.mapView.getOverlays().get(0);
    }

    @Test
    public void mapOfASouthernCityShowsTheHotspotsAroundTheUser() throws Exception {
        registered("alice1", "secret1", -34.6050, -58.3850, "CafeSur");
        registered("alice1", "secret1", -34.5000, -58.3850, "FarSur");
        final InfoHotspot map = map(-34.6037, -58.3816);

        final HotspotOverlay pins = pins(map);
        // FarSur lies about 0.1 degree north of the device, while CafeSur is 0.0013 degree away,
        // so only CafeSur is expected on the map.
        assertEquals(1, pins.size());
        final OverlayItem item = pins.createItem(0);
        assertEquals("CafeSur", item.getTitle());
        // E6 values are degrees times a million: -34.6050 gives -34605000, with a tolerance of 10
        // for rounding.
        assertEquals(-34605000, item.getPoint().getLatitudeE6(), 10);
        // The map is centred on the device's position, -34.6037, rather than on the hotspot.
        assertEquals(-34603700, map.mapView.getMapCenter().getLatitudeE6(), 10);
        // the quadrant that held hotspots is remembered with the time of the download
        final android.database.Cursor asked = context.getContentResolver().query(
                android.net.Uri.parse("content://" + TribConfig.AUTHORITY + "/hotspotUpdate"), null, null, null, null);
        assertEquals(1, asked.getCount());
        asked.close();
    }

    @Test
    public void tappingAHotspotSavesItsNetwork() throws Exception {
        registered("alice1", "secret1", 40.7150, -74.0100, "CafeNet");
        place(40.7149, -74.0101, "12 Main St", "New York");
        // The device is at 40.7143, -74.0060, about 0.004 degree west of CafeNet at 40.7150,
        // -74.0100.
        final HotspotOverlay pins = pins(map(40.7143, -74.0060));

        pins.onTap(0); // as the maps library does for a tapped pin
        final AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The offer's message starts with the SSID followed by a newline.
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("CafeNet\n"));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        server.settle();
        // Confirming the offer is expected to open AddFriendWifi, once the server has settled.
        final Activity add = server.host.next();
        assertTrue(add instanceof AddFriendWifi);
        final String shown = Host.texts(add);
        assertTrue(shown, shown.contains(context.getString(R.string.ssid) + ": CafeNet"));
        // The street comes from the place added a ten-thousandth of a degree from the hotspot.
        assertTrue(shown, shown.contains("12 Main St"));

        add.findViewById(R.id.but_confirm).performClick();
        boolean saved = false;
        for (WifiConfiguration c : ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks()) {
            // Configured networks keep their SSID in double quotes, so the comparison includes the
            // quotes.
            saved |= c.SSID.equals("\"CafeNet\"");
        }
        assertTrue(saved);
        assertTrue(add.isFinishing());
    }

    /** Registers the Wi-Fi the device is on from the settings' add tab, the device being at lat, lng: the screen that follows. */
    private Activity register(String ssid, double lat, double lng) throws Exception {
        // The device's current connection gets an SSID and a MAC address, which the add tab reads
        // as the Wi-Fi being registered.
        final WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf(wifi).setMacAddress("00:11:22:33:44:55");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        final PrefsWifi settings = server.host.start(PrefsWifi.class, new Intent());
        final Activity add = server.host.tab(settings, "add");
        // The fix is simulated after the tab is open, while it is listening for updates, as the
        // add-tab test checks through the listeners.
        shadowOf(locations).simulateLocation(at(lat, lng));
        server.settle();
        add.findViewById(R.id.but_next).performClick();
        server.host.settle(3000);
        // The register button is checked only after the settle that follows Next, once that step
        // has finished.
        assertEquals(View.VISIBLE, add.findViewById(R.id.but_register).getVisibility());
        add.findViewById(R.id.but_register).performClick();
        server.host.settle(3000);
        // The screen that follows registration; the tests expect it to be PrefsWifi.
        return server.host.next();
    }

    /** What the settings' list tab shows. */
    private static String list(Activity settings) {
        // Reads the texts of whichever tab is shown at the moment.
        return Host.texts(((PrefsWifi) settings).getCurrentActivity());
    }

    @Test
    public void addTabRegistersTheCurrentWifiWithItsAddress() throws Exception {
        place(40.7149, -74.0101, "12 Main St", "New York");
        final Activity settings = register("CafeNet", 40.7150, -74.0100);
        assertTrue(settings instanceof PrefsWifi);
        final String shown = list(settings);
        assertTrue(shown, shown.contains("CafeNet"));
        // The address joins street, city, admin area and country with ", ".
        assertTrue(shown, shown.contains("12 Main St, New York, NY, United States"));
        // the add tab, left, no longer asks for the position
        final Activity add = server.host.tab((PrefsWifi) settings, "add");
        // Pausing and resuming through the instrumentation, as the system would do when the user
        // leaves and comes back.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(add);
        assertFalse(shadowOf(locations).getRequestLocationUpdateListeners().contains(add));
        // and asks again when it is back
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(add);
        assertTrue(shadowOf(locations).getRequestLocationUpdateListeners().contains(add));
    }

    @Test
    public void listTabShowsMyHotspotsAddsMissingAddressesAndDeletes() throws Exception {
        registered("alice1", "secret1", 40.7300, -74.0000, "HomeNet");
        // A second account, bob42, is created at the provider, so that his BobNet, registered
        // right beside HomeNet, can be told apart from alice1's hotspots.
        try (InputStream in = new URL("https://api.voipservice.example/register?username=bob42&userpwd="
                + PasswordHasher.hashPassword("secret2") + "&deviceId=bobs-phone").openStream()) {
            in.readAllBytes();
        }
        registered("bob42", "secret2", 40.7301, -74.0001, "BobNet");
        place(40.7300, -74.0000, "5 Home Rd", "New York");
        registered("alice1", "secret1", 40.7500, -74.0000, "ParkNet");
        place(40.7500, -74.0000, null, "New York"); // a place without a street
        place(40.7149, -74.0101, "12 Main St", "New York");

        final Activity settings = register("CafeNet", 40.7150, -74.0100);
        String shown = list(settings);
        // BobNet belongs to another user, so the list of the user's own hotspots leaves it out.
        assertTrue(shown, shown.contains("CafeNet") && shown.contains("HomeNet") && !shown.contains("BobNet"));
        final String label = context.getString(R.string.address);
        // No row shows the address label with nothing after it before another label.
        assertFalse(shown, shown.contains(label + " " + label));
        // HomeNet had no address: the one found for it went to the provider
        HostGeocoder.PLACES.clear();

        final ViewGroup table = ((PrefsWifi) settings).getCurrentActivity().findViewById(R.id.tab_wifis);
        for (int i = 0; i < table.getChildCount(); i++) {
            // The first child of each row is the delete button, whose tag holds the SSID.
            final View cell = ((ViewGroup) table.getChildAt(i)).getChildAt(0);
            if (cell instanceof Button && cell.getTag().toString().contains("CafeNet")) {
                cell.performClick();
            }
        }
        final AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        server.host.settle(3000);
        // After the delete, a fresh settings screen is the next activity.
        shown = list(server.host.next());
        assertFalse(shown, shown.contains("CafeNet"));
        assertTrue(shown, shown.contains("HomeNet") && shown.contains("5 Home Rd, New York, NY, United States"));
        // ParkNet's place has no street, so its address begins with the city right after the
        // label.
        assertTrue(shown, shown.contains(label + " New York, NY, United States"));
    }
}
