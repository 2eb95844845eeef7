/*
 * Shows how to pay by cash transfer: the recipient's details, the currency and minimum-amount
 * advice, what the sender must report afterwards, and the payment mailbox. Both buttons need a
 * network connection. One opens an agent-locator page in the browser. The other packs the same
 * instructions into an email the user can send to themselves. The recipient HTML built in onCreate
 * is reused in that email, so screen and message show the same details. Each button closes the
 * screen after acting.
 */
package com.meltaria.voip.ui.buy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.TLog;

public class BuyMoneyGram extends Activity {
	private static String LOGTAG = "BuyMoneyGram";

	@Override
	public void onCreate(Bundle icicle) {
		TLog.v(LOGTAG, "onCreate()");
		super.onCreate(icicle);
		setContentView(R.layout.buy_moneygram);

		// Each entry is a grey label from resources followed by a bold value. The email handler
		// reuses this HTML, so an edit here changes both the screen and the message.
		String styledTextTo = "<font color='#827B60'>" 
					+ getResources().getString(R.string.name_col)
					+ "</font><b>Sam Doe</b><br />"

					+ "<font color='#827B60'>" 
					+ getResources().getString(R.string.city_col)
					+ "</font><b> Sampleville</b><br />"

					+ "<font color='#827B60'>" 
					+ getResources().getString(R.string.prov_state_col)
					+ "</font><b> Quebec</b><br />"

					+ "<font color='#827B60'>" 
					+ getResources().getString(R.string.postal_code_col)
					+ "</font><b> A1A 1A1</b><br />"

					+ "<font color='#827B60'>" 
						+ getResources().getString(R.string.country_col)
						+ "</font><b> Canada</b>";

		// Display the recipient of the transfer.
		TextView destTv = (TextView) findViewById(R.id.tex_dest);
		// Html.fromHtml turns the font, bold and break tags into styled spans; setting the raw
		// string would show the tags as text.
		destTv.setText(Html.fromHtml(styledTextTo));

		// Inform the user of the transfer currency and the minimum amount.
		String styledTextAdvise = "- " 
			+ getResources().getString(R.string.funds_must_be_transfered_in_us)
			+ "\n" + "- " 
			+ getResources().getString(R.string.minimum_amount_is_twenty);
		// The advice uses plain newlines rather than HTML, so it is set as ordinary text.
		TextView adviseTv = (TextView) findViewById(R.id.tex_advise);
		adviseTv.setText(styledTextAdvise);
		
		// What the sender must report after the transfer, one dash-prefixed item per line.
		String styledTextfrom = "- " 
			+ getResources().getString(R.string.pref_username) + "\n"
			+ "- " 
			+ getResources().getString(R.string.first_and_last_name_sender) + "\n"
			+ "- " 
			+ getResources().getString(R.string.city_and_country_origin) + "\n"
			+ "- " 
			+ getResources().getString(R.string.amount) + "\n"
			+ "- " 
			+ getResources().getString(R.string.money_transf_ctrl_number);
		
		TextView fromTv = (TextView) findViewById(R.id.tex_west_sender_info);
		fromTv.setText(styledTextfrom);
		
		String styledPayEmail = "<b><u>" + TribConfig.PAYMENT_EMAIL + "</u></b>";
		// getString with an argument fills the bold, underlined address into the resource's format
		// placeholder. The result is HTML and is also embedded in the email body.
		String styledPostTrasnf = getResources().
					getString(R.string.once_transfer_done_email_us, styledPayEmail);
		TextView postTrasnfTv = (TextView) findViewById(R.id.tex_west_post_transf);
		postTrasnfTv.setText(Html.fromHtml(styledPostTrasnf));
		
		// Create and listen to the FIND NEAREST button click event.
		final Button findNearestBut = (Button) findViewById(R.id.but_find_nearest);
		findNearestBut.setBackgroundResource(TribConfig.BUTTON_BG);
		findNearestBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When offline, only a toast is shown and the button stays visible for another
				// try.
				if(!isNetConnected()) {
					Toast.makeText(BuyMoneyGram.this, R.string.no_internet_connection, 
							Toast.LENGTH_LONG).show();
				} else {
					// Hide the FIND NEAREST button.
					findNearestBut.setVisibility(View.INVISIBLE);
					Toast.makeText(BuyMoneyGram.this, R.string.please_wait, 
								Toast.LENGTH_SHORT).show();
					// The same locator address is repeated as a literal in the email body below,
					// so the two must be changed together.
					final String url = "http://tinyurl.com/4xddgj9";
					try {
						Uri uri = Uri.parse(url);
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (Exception e) {
						// Any failure to parse or open the page shows the error toast; finish()
						// still follows.
						Toast.makeText(BuyMoneyGram.this, R.string.pay_error, 
								Toast.LENGTH_LONG).show();
					}
					// The screen closes after every attempt, whether or not the browser opened.
					finish();
				}
			}
		});
		
		// Create and listen to "send to me" button click events.
		final Button sendToMeBut = (Button) findViewById(R.id.but_send_to_me);
		sendToMeBut.setBackgroundResource(TribConfig.BUTTON_BG);
		sendToMeBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!isNetConnected()) {
					Toast.makeText(BuyMoneyGram.this, R.string.no_internet_connection, 
							Toast.LENGTH_LONG).show();
				} else {
					// Hide the SEND button and display an instruction.
					sendToMeBut.setVisibility(View.INVISIBLE);
					Toast.makeText(BuyMoneyGram.this, R.string.please_wait, 
								Toast.LENGTH_SHORT).show();
					
					// Create the email subject.
					String emailSubj = getResources().getString(R.string.purchase_credits) + " "
							+ getResources().getString(R.string.with_moneygram);
				
					// Create the body of the message following format.
					String styledEmailBody = 
						getResources().getString(R.string.find_nearest_agent_location) + "<br />"
						+ "http://tinyurl.com/4xddgj9" + "<br /><br />"
						
						+ getResources().getString(R.string.make_cash_transfer_to)
						
						+ "<br />" + styledTextTo + "<br /><br />"
						
						+ getResources().getString(R.string.plz_advise_moneygram) + "<br />"
						+ "- " + getResources().getString(R.string.funds_must_be_transfered_in_us)

						+ "<br />" + "- " + getResources().getString(R.string.minimum_amount_is_twenty)
						
						+ "<br /><br />" + styledPostTrasnf + "<br />"
						+ "- <b>" + getResources().getString(R.string.pref_username) + "</b><br />"
						+ "- <b>" + getResources().getString(R.string.first_and_last_name_sender) + "</b><br />"
						+ "- <b>" + getResources().getString(R.string.city_and_country_origin) + "</b><br />"
						+ "- <b>" + getResources().getString(R.string.amount) + "</b><br />"
						+ "- <b>" + getResources().getString(R.string.money_transf_ctrl_number) + "</b><br />";
						
				
					// The body is built with <br /> breaks and converted to spans, so its styling
					// survives in EXTRA_TEXT even though the declared type is text/plain.
					Spanned emailBody = Html.fromHtml(styledEmailBody);
	
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					// The recipient array holds one empty entry, so no address is prefilled and
					// the user chooses one in the mail app.
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubj);
					emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
					try {
						// The chooser lets the user pick a mail app each time. If no app handles
						// ACTION_SEND, the failure is only logged and the user sees nothing.
						startActivity(Intent.createChooser(emailIntent, 
								getResources().getString(R.string.email_send)));
					} catch (ActivityNotFoundException e) {
						TLog.e(LOGTAG, "No email client installed.");
					}
					// Closes the screen whether or not the chooser opened.
					finish();
				}
			}
		});
	}

	private boolean isNetConnected() {
		// return value
		boolean isconnected = true;
		// get internet connection manager
		ConnectivityManager cmanager = 
			(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// determine if phone is connected to the internet
		NetworkInfo info = cmanager.getActiveNetworkInfo();
		// A null active network or one that is not connected both count as offline.
		if(info == null || !info.isConnected()) {
			TLog.w(LOGTAG, "No internet connection");
			isconnected = false;
		}
		return isconnected;
	}
}
