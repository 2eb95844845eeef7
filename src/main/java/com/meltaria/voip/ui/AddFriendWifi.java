/*
 * Confirms and saves a Wi-Fi network passed in by intent extras, where ssid is required and
 * address is optional display text. It warns when a saved network already uses the same SSID and
 * shows the SSID and address. On confirm it adds a WPA/WPA2-PSK entry to the system network list,
 * reports the result in a toast and closes.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.TLog;

import java.util.List;

public class AddFriendWifi extends Activity{

	/**
	 * Set in onCreate and read again by the confirm listener to build the configuration.
	 */
	private String ssid;
	private static final String LOGTAG = "AddFriendWifi";

	protected void onCreate(Bundle savedInstanceState) {

		TLog.v(LOGTAG,"onCreate()");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_wifi);

		// Set the background
		LinearLayout lin_main = (LinearLayout) findViewById(R.id.lin_main);
		lin_main.setBackgroundResource(TribConfig.BG);

		Bundle extras = getIntent().getExtras();

		// On a missing bundle or SSID the layout is still shown, but no views are filled and the
		// confirm button gets no listener.
		if (extras==null) {

			TLog.e(LOGTAG,"no extra!");
			return;
		} 
		
		else {

			ssid = extras.getString("ssid");
			if (ssid==null) {

				TLog.e(LOGTAG,"no ssid!");
				return;
			}

			final String address;

			if (extras.getString("address")!=null)
				address = extras.getString("address");
			else
				address = "";

			// Check if this ssid is already exist
			WifiManager wfMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// getConfiguredNetworks() can return null when Wi-Fi is off, and the loop below then
			// finds no match.
			List<WifiConfiguration> wifiCfg = wfMgr.getConfiguredNetworks();
			boolean isRemSsid = false;
			// Saved configurations hold the SSID wrapped in double quotes, so the name is wrapped
			// the same way before comparing; Cafe becomes "Cafe".
			String ssidQuotes = "\"".concat(ssid).concat("\"");

			for (int i=0;wifiCfg!=null && i<wifiCfg.size();i++) {

				if (ssidQuotes.equals(wifiCfg.get(i).SSID)) {

					isRemSsid = true;
					break;
				}
			}

			// The warning text is only set on a match; otherwise the view is removed from the
			// layout with GONE.
			TextView ssidExistsTV = (TextView) findViewById(R.id.tex_ssidExists);
			if(isRemSsid)
				ssidExistsTV.setText(getResources().getString(R.string.same_ssid_wifi_network_list));
			else
				ssidExistsTV.setVisibility(View.GONE);

			TextView tex_ssid = (TextView) findViewById(R.id.ssid);		
			TextView tex_address = (TextView) findViewById(R.id.address);
			tex_ssid.setText(getString(R.string.ssid) + ": " + ssid);
			tex_address.setText(address);

			Button but_confirm = (Button) findViewById(R.id.but_confirm);
			but_confirm.setBackgroundResource(TribConfig.BUTTON_BG);
			but_confirm.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {

					// Build a WPA/WPA2-PSK configuration for this SSID
					WifiConfiguration wfc = new WifiConfiguration();
					wfc.SSID = "\"".concat(ssid).concat("\"");
					// The entry is saved without being enabled, so the system is not asked to
					// connect to it here.
					wfc.status = WifiConfiguration.Status.DISABLED;
					wfc.priority = 40;
					// Both RSN (WPA2) and WPA protocols, with CCMP and TKIP ciphers, are allowed,
					// so either kind of access point can match this entry.
					wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					// A preSharedKey wrapped in quotes is read as an ASCII passphrase rather than
					// as a hex key.
					wfc.preSharedKey = "\"".concat("UNSPECIFIED").concat("\"");

					WifiManager wfMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					// addNetwork returns -1 on failure and the new network id otherwise.
					if (wfMgr.addNetwork(wfc) == -1)

						Toast.makeText(AddFriendWifi.this, R.string.failed_to_add_wifi_to_network_list, Toast.LENGTH_LONG).show();

					else

						Toast.makeText(AddFriendWifi.this, R.string.wifi_added_to_network_list, Toast.LENGTH_LONG).show();

					// The activity closes after either toast, so a failed add cannot be retried
					// from this screen.
					finish();
				}
			});
		}
	}
}
