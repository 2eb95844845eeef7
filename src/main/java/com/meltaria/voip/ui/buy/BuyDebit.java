/*
 * Lets the user pick a top-up amount, then opens an external web checkout in the browser. The
 * spinner listener keeps the chosen number in the amount field. The send click checks the network,
 * appends query parameters to url, opens the result with ACTION_VIEW and closes the screen.
 * Tapping the image shows a separate info dialog that does not change any state.
 */
package com.meltaria.voip.ui.buy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.TLog;

import java.net.URLEncoder;

public class BuyDebit extends Activity {
	private static String LOGTAG = "BuyDebit";
	private static String cmdVal = "_xclick";
	private static String businessVal = "YOUR_PAYPAL_BUSINESS_ID";
	private static String currencyCodeVal = "USD";
	/**
	 * Base checkout address ending in '?', so the parameters added by the send handler follow it
	 * directly; the handler appends them to this field in place.
	 */
	private String url = "https://www.paypal.com/cgi-bin/webscr?";
	/**
	 * Whole-unit price from the spinner; it stays 0 until the selection listener has run at least
	 * once.
	 */
	private int amount = 0;

	@Override
	public void onCreate(Bundle icicle) {
		TLog.v(LOGTAG, "onCreate()");
		super.onCreate(icicle);
		setContentView(R.layout.buy_debit);

		// Labels must keep the "number space currency" form, because the listener parses the text
		// before the first space as the amount.
		String[] buyAmounts = { "20 USD", "30 USD", "40 USD" };
		Spinner amountSp = (Spinner) findViewById(R.id.samount);
		ArrayAdapter<String> adapterAm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, buyAmounts);
		adapterAm
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		amountSp.setAdapter(adapterAm);
		// Preselects index 1, "30 USD", as the default amount.
		amountSp.setSelection(1);
		amountSp
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						try {
							Spinner samount = (Spinner) findViewById(R.id.samount);
							// For example, "40 USD" splits into ["40", "USD"], so amount becomes
							// 40. A label without a leading integer throws NumberFormatException,
							// which is caught below, and amount keeps its previous value.
							amount = Integer.parseInt(samount.getSelectedItem()
									.toString().split(" ")[0]);
							String stotal = Integer.toString(amount);
							// Also stores the amount as a string tag on the spinner; the send
							// handler reads only the amount field.
							samount.setTag(stotal);
							TLog.d(LOGTAG, "bsettag " + stotal.toString());
						} catch (Exception e) {
							TLog.e(LOGTAG, e.toString());
							e.printStackTrace();
						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		ImageView expInXMonths = (ImageView) findViewById(R.id.expinsixmonths);
		expInXMonths.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sets the dialog creating a simple alert window.
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						BuyDebit.this);
				dialog.setTitle(getResources().getString(
						R.string.buy_with_paypal));
				String info = getResources().getString(R.string.buy_info_usd)
						+ "\n" + "\n"
						+ getResources().getString(R.string.buy_info_call_dur)
						+ "\n" + "\n"
						+ getResources().getString(R.string.buy_info_conn_fees)
						+ "\n" + "\n"
						+ getResources().getString(R.string.buy_info_roam_fees)
						+ "\n" + "\n"
						+ getResources().getString(R.string.buy_info_exp_six_month);
				dialog.setMessage(info);
				// Resource id 0 means the dialog shows no icon.
				dialog.setIcon(0);
				dialog.setCancelable(true);
				dialog
						.setNeutralButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Nothing to do here; pressing the button already
										// dismisses the dialog.
										return;
									}
								});
				// Show the dialog box on screen.
				dialog.show();
			}
		});

		// Display the instruction fro a payment with a debit card.
		TextView instructionsTv = (TextView) findViewById(R.id.tex_debit_card);
		instructionsTv.setText(getResources().getString(R.string.choose_pay_with_credit_card)
					+ "\n"
					+ getResources().getString(R.string.enter_your_card_information));

		// Create and listen for SEND button.
		final Button send = (Button) findViewById(R.id.send);
		send.setBackgroundResource(TribConfig.BUTTON_BG);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When offline, only a toast is shown and the button stays visible, so the user
				// can press it again.
				if (!isNetConnected()) {
					Toast.makeText(BuyDebit.this,
							R.string.no_internet_connection, Toast.LENGTH_LONG)
							.show();
				} else {
					// Hide the SEND button and display an instruction.
					send.setVisibility(View.INVISIBLE);
					Toast.makeText(BuyDebit.this, R.string.please_wait,
							Toast.LENGTH_SHORT).show();

					final Activity activity = BuyDebit.this;
					// Username saved under "username" in the default preferences; if it was never
					// set, it is empty and goes out as an empty custom value.
					String userName = PreferenceManager
							.getDefaultSharedPreferences(activity).getString(
									"username", "");
					try {
						String itemNameEncoded = URLEncoder.encode(
								TribConfig.PARTNER_PAY, "utf-8");
						// Encoded so that spaces and reserved characters survive in the query; for
						// example, "a b&c" becomes "a+b%26c".
						userName = URLEncoder.encode(userName, "utf-8");
						// With amount 30 the appended text reads
						// cmd=_xclick&business=...&item_name=<encoded
						// item>&amount=30&currency_code=USD&custom=<encoded name>.
						url += "cmd=" + cmdVal + "&business=" + businessVal
								+ "&item_name=" + itemNameEncoded + "&amount="
								+ amount + "&currency_code=" + currencyCodeVal
								+ "&custom=" + userName;
						Uri uri = Uri.parse(url);
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (Exception e) {
						// Any exception while encoding, parsing or starting the viewer ends here
						// with an error toast.
						Toast.makeText(BuyDebit.this, R.string.pay_error,
								Toast.LENGTH_LONG).show();
					}
					// Runs on both the success and the error path, so every send attempt closes
					// the screen.
					finish();
				}
			}
		});
	}
	
	private boolean isNetConnected() {
		// return value
		boolean isconnected = true;
		// get internet connection manager
		ConnectivityManager cmanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// determine if phone is connected to the internet
		NetworkInfo info = cmanager.getActiveNetworkInfo();
		// A missing active network (null) and one that is not yet connected both count as offline.
		if (info == null || !info.isConnected()) {
			TLog.w(LOGTAG, "No internet connection");
			isconnected = false;
		}
		return isconnected;
	}
}
