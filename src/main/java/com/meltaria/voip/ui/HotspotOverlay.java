/*
 * Map overlay of Wi-Fi hotspot markers. Items added through addOverlay are kept in a list that the
 * base ItemizedOverlay reads through size and createItem after populate. Tapping a marker builds a
 * dialog with the item's title, its snippet and, when a network is connected, a looked-up street
 * address. Choosing Yes opens AddFriendWifi with the title as the SSID, together with that
 * address.
 */
package com.meltaria.voip.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;
import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.GeoAddress;
import com.meltaria.voip.toolbox.TLog;

import java.util.ArrayList;
import java.util.List;

public class HotspotOverlay extends ItemizedOverlay {

	/**
	 * Backing store for the markers; index i here is the same index that is passed to createItem
	 * and onTap.
	 */
	private final ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private final Context mContext;
	private final String LOGTAG = "HotspotOverlay";
	
	public HotspotOverlay(Drawable defaultMarker, Context context) {
		
		// boundCenterBottom sets the marker bounds so that its bottom center sits on the point,
		// like a pin.
		super(boundCenterBottom(defaultMarker));
		mContext = context;
	}

	@Override
	protected OverlayItem createItem(int i) {
		
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		
		return mOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {

		final OverlayItem item = mOverlays.get(index);
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		GeoPoint p = item.getPoint();

		try {

			String ssid = item.getTitle();
			String addr = "";

			// Check if there is wi/3g available first
			ConnectivityManager connec =  (ConnectivityManager) mContext.getSystemService(
					android.content.Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = connec.getActiveNetworkInfo();

			// If no network connection is available
			if(!(gprs!=null && gprs.isConnected())) {

				TLog.w(LOGTAG, "No internet connection");
			}
			else {


				try {

					// Coordinates are stored in microdegrees, so dividing by 1E6 gives degrees:
					// 48858400 becomes 48.8584. Lookup errors are caught here so the dialog is
					// still shown.
					List<Address> addr_list = GeoAddress.getGeographicAddress(
							mContext,
							p.getLatitudeE6()/1E6,
							p.getLongitudeE6()/1E6,
							1,
							200,
							5);

					if(addr_list!=null) {

						if(addr_list.size()>0) {
		
							// All lines of the first result are joined, each ending in a newline.
							// The bound is inclusive because getMaxAddressLineIndex is the last
							// index; it is -1 when there are no lines, which skips the loop.
							for (int i=0;i<=addr_list.get(0).getMaxAddressLineIndex();i++) {
			
								addr = addr + addr_list.get(0).getAddressLine(i) + "\n";
							}
						}
					}
					else {

						TLog.w(LOGTAG, "unable to get the address");
					}
				}
				catch(Exception ex) {

					TLog.e(LOGTAG, ex.toString());
					ex.printStackTrace();
				} 
			}

			dialog.setTitle(R.string.add_to_wifi_network_list);
			dialog.setMessage(item.getTitle() + "\n" + item.getSnippet() + "\n" + addr);
			dialog.setIcon(0);
			dialog.setCancelable(true);

			// A final copy lets the anonymous listener read the address.
			final String addr_f = addr;

			// If this is ok to add to the network list
			dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					Intent intent = new Intent(mContext, AddFriendWifi.class);
					intent.putExtra("ssid",ssid);
					intent.putExtra("address",addr_f);
					try {

						// A failure to start the activity is logged rather than thrown out of the
						// dialog callback.
						mContext.startActivity(intent);
					}
					catch(Exception ex)
					{
						TLog.e(LOGTAG, ex.toString());
						ex.printStackTrace();
					}
				}
			});

			dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					dialog.cancel();
				}
			});

			dialog.show();
		}
		catch(Exception e) {

			TLog.e(LOGTAG, "Exception onTap(): " + e.toString());
			e.printStackTrace();
		}

		// The tap is always reported as handled, even when building the dialog failed.
		return true;
	}

	public void addOverlay(OverlayItem overlay) {
	    mOverlays.add(overlay);
	    // populate() must follow each add so that the base class rereads size and createItem and
	    // draws the new marker.
	    populate();
	}
}
