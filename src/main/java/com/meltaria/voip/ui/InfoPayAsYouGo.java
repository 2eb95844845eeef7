/*
 * Shows the prepaid balance and offers refill methods through a context menu. onCreate reads the
 * balance through UpdateDB, divides it by 1000 and shows it, and makes refill visible only when a
 * refill URI is set and the balance is below MAX_PAG_CREDITS. Choosing an item asks BuyOptions for
 * the next intent. The Visa/MC choice first fetches promo amounts on a worker thread, which fills
 * apiAmount and isNetCnxValid and posts to uiCallback; that handler dismisses the progress dialog
 * and either starts the intent with the amounts as "apiAm" or shows a no-internet toast. Other
 * choices start their intent at once.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.NetAccess;
import com.meltaria.voip.toolbox.PasswordHasher;
import com.meltaria.voip.toolbox.TLog;
import com.meltaria.voip.toolbox.UpdateDB;
import com.meltaria.voip.toolbox.ValidateAPIRequest;
import com.meltaria.voip.ui.buy.BuyOptions;

public class InfoPayAsYouGo extends Activity {

	private static String LOGTAG = "InfoPayAsYouGo";
	private Intent goVisaMc;
	private UpdateDB udb;
	int menu_cc = 1;
	int menu_paypal = 2;
	int menu_computer = 3;
	private ProgressDialog progDialogVisaMc = null;
	/**
	 * Stays null until promos are fetched; an entry whose amount fails to parse stays null.
	 */
	private String[] apiAmount = null;
	private boolean isNetCnxValid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TLog.v(LOGTAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_pag);
		LinearLayout lin_main = (LinearLayout) findViewById(R.id.lin_main);
		lin_main.setBackgroundResource(TribConfig.BG);
		TextView tex_balance = (TextView) findViewById(R.id.tex_balance);

		udb = new UpdateDB(this);
		// Example: a stored value of "12345" becomes 12.345 and is shown as "$ 12.35 USD"; a
		// non-numeric value makes Float.valueOf throw.
		float balance = Float.valueOf(udb.getFieldValue("balance", new String[] { "prepaid" }, null, null, null, 0).trim()) / 1000;

		tex_balance.setText(String.format("$ %.2f USD", balance));

		final Button refill = (Button) findViewById(R.id.but_refill);
		refill.setBackgroundResource(TribConfig.BUTTON_BG);
		if ((TribConfig.REFILL_URI != null) && (TribConfig.REFILL_URI != "") && !(balance >= TribConfig.MAX_PAG_CREDITS)) {
			refill.setVisibility(Button.VISIBLE);
		} else {
			// INVISIBLE hides the button but keeps its space in the layout.
			refill.setVisibility(Button.INVISIBLE);
		}
		refill.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The menu is registered on the first tap and shown right away.
				registerForContextMenu(refill);
				refill.showContextMenu();
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		// BuyOptions may also return an intent, which is started directly.
		Intent i = new BuyOptions().createContectMenu(menu, v);
		if (i != null) {
			startActivity(i);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		goVisaMc = new BuyOptions().goNextOnItemSelected(item, this);

		Bundle bundle = goVisaMc.getExtras();
		// Only the "visamc" choice waits for promo amounts; every other intent starts immediately.
		if ((bundle != null) && bundle.getString("selected").equals("visamc")) {
			progDialogVisaMc = ProgressDialog.show(this, getResources().getString(R.string.with_visa_mc), getResources().getString(
					R.string.login_login_progress), true, false);

			getAmountsFromAPI();

		} else {
			startActivity(goVisaMc);
		}
		return true;
	}

	final private Handler uiCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				progDialogVisaMc.dismiss();
				if (isNetCnxValid) {
					goVisaMc.putExtra("apiAm", apiAmount);
					startActivity(goVisaMc);
				} else {
					Toast.makeText(InfoPayAsYouGo.this, getResources().getString(R.string.no_internet_connection).toString(), Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
				TLog.e(LOGTAG, e.toString());
				e.printStackTrace();
			}
		}
	};

	private void getAmountsFromAPI() {
		TLog.d(LOGTAG, "getAmountsFromAPI()");
		Thread thrd = new Thread() {
			@Override
			public void run() {
				try {
					if (isNetConnected()) {
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(InfoPayAsYouGo.this);
						String satellite = sp.getString("tribapp_satellite", TribConfig.SIP_DEFAULT_GATEWAY);
						String host = TribConfig.API_URL;
						// Sets the flag that uiCallback uses to choose between starting the
						// payment screen and the no-internet toast.
						isNetCnxValid = NetAccess.isNetAccessible(satellite, 1000, host, 2000);
						if (isNetCnxValid) {
							String userName = sp.getString("username", "");
							String realpassword = sp.getString("password", "");
							String password = PasswordHasher.hashPassword(realpassword);
							String partnerName = TribConfig.PARTNER_API_NAME;
							String partnerKey = TribConfig.PARTNER_KEY;
							String[][] promos = new ValidateAPIRequest().getPromo(host, partnerName, partnerKey, userName, password, "");

							if (promos != null) {
								int size = promos.length;
								if (size > 0) {
									apiAmount = new String[size];
									for (int k = 0; k < size; k++) {
										try {
											// Example: "25000" in the first column becomes "25.0".
											float amountfl = Float.valueOf(promos[k][0].trim()) / 1000;
											apiAmount[k] = Float.toString(amountfl);
										} catch (Exception e) {
											TLog.e(LOGTAG, e.toString());
											e.printStackTrace();
										}
									}
								}
							}
						}
					} else {
						isNetCnxValid = false;
					}
					// A message is posted on every path, including the exception path below, so
					// the progress dialog is always dismissed.
					uiCallback.sendEmptyMessage(0);
				} catch (Exception e) {
					TLog.e(LOGTAG, e.toString());
					e.printStackTrace();
					isNetCnxValid = false;
					uiCallback.sendEmptyMessage(0);
				}
			}
		};
		thrd.start();
	}

	private boolean isNetConnected() {
		boolean isConnected = true;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network.
		if (netInfo == null || (netInfo != null && !netInfo.isConnected())) {
			TLog.w(LOGTAG, "No internet connection");
			isConnected = false;
		}
		return isConnected;
	}

}
