/*
 * Shows the call history entries whose call type is 1 as a table, newest first, using the rows the
 * content provider returns. Each record becomes three table rows: the caller with the duration,
 * the contact name with the local time, and a divider. When the query yields nothing, a single "no
 * call" message row is shown instead. The caller is resolved against the phone's contacts, unless
 * it starts with a letter, in which case it is labelled as another member.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.TLog;
import com.meltaria.voip.toolbox.UpdateDB;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class InfoCDRInbound extends Activity {
	private static String LOGTAG = "InfoCDRInbound";
	/**
	 * The provider authority comes from the app configuration, so this URI follows whichever
	 * authority is configured.
	 */
	private static final String CDR_URI_S = "content://" + TribConfig.AUTHORITY + "/cdr";
	/**
	 * Static, so every instance shares it; each onCreate replaces it with a fresh query result.
	 */
	private static String[][] allcalls=null;
	private UpdateDB udb;
	
	
	@Override
	public void onCreate(Bundle icicle) {
		TLog.d(LOGTAG, "create");
		super.onCreate(icicle);
		setContentView(R.layout.info_cdr_inbound);
		ScrollView scr_main = (ScrollView) findViewById(R.id.scr_main);
		scr_main.setBackgroundResource(TribConfig.BG);

		udb = new UpdateDB(InfoCDRInbound.this);
		
		
		Uri cdruri = Uri.parse(CDR_URI_S);
		String[] proj = new String[] {
				"calldate",
				"ISOCode",
				"src",
				"duration",
				};
		// Rows with callType "1" are selected, sorted by calldate descending, so the most recent
		// call is drawn first.
		Cursor curs = getContentResolver().query(cdruri, proj, "callType =?", new String[] { "1"}, "calldate DESC");
		// Each inner array holds the values in the order of proj: index 0 is calldate, 2 is src
		// and 3 is duration.
		allcalls= udb.getDataFromCursor(curs,proj);
		
		
		SimpleDateFormat sdfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));

		sdfm.setCalendar(cal);
		TableLayout tl = (TableLayout) findViewById(R.id.tab_plan);

		// A null result and an empty result both lead to the "no call" branch below.
		if (!(allcalls == null || allcalls.length == 0)) {
			TLog.d(LOGTAG, Integer.toString(allcalls.length) + " calls in history");
			TableRow tr;
			TextView field_source;
			TextView field_minutes;
			TextView field_name;
			TextView field_date;
			ImageView divider;

			TimeZone tz = Calendar.getInstance().getTimeZone();
			String cellTZ = tz.getDisplayName(false, TimeZone.SHORT).toUpperCase();
			TLog.d(LOGTAG, "cell is: " + cellTZ);
			for (String[] allcall : allcalls) {
				long lastCallTime;
				Date gmtDate;
				SimpleDateFormat format;
				// calldate is stored as a count of seconds, so it is trimmed, parsed, and then
				// multiplied by 1000 to get milliseconds; for example, "90" becomes 90000 ms.
				lastCallTime = Long.parseLong(allcall[0].trim());			
				gmtDate = new Date((lastCallTime * 1000));
				format = new SimpleDateFormat("dd MMM h:mm a");
				Calendar calendar = Calendar.getInstance(new SimpleTimeZone(0, cellTZ));
				format.setCalendar(calendar);
				// DateFormat.format renders the time in the device's default time zone, for
				// example "05 Mar 3:07 PM".
				String date = DateFormat.format("dd MMM h:mm a", gmtDate).toString();				
				String source = allcall[2];
				String duration = allcall[3];

				tr = new TableRow(InfoCDRInbound.this);
				tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				tr.setGravity(Gravity.LEFT);
				// The tag keeps the raw src value, set before any replacement by the anonymous
				// label.
				tr.setTag(source);

				// A src of "null", an empty string or "0" counts as a withheld caller, and the
				// localized anonymous text is shown instead.
				if (source.equals("null") || source.equals("") || source.equals("0")) {
					source = getText(R.string.anonymous).toString();
				} 

				field_source = new TextView(InfoCDRInbound.this);
				field_source.setText(source);
				field_source.setTextColor(Color.WHITE);
				field_source.setTextSize(16);
				field_source.setTypeface(Typeface.DEFAULT_BOLD);
				field_source.setPadding(4, 2, 4, 0);
				field_source.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

				tr.addView(field_source);

				field_minutes = new TextView(InfoCDRInbound.this);

				// A duration of exactly "0" is shown as a missed call in bold yellow; any other
				// value is printed as that many minutes.
				if (duration.equals("0")) {
					field_minutes.setTextColor(Color.YELLOW);
					field_minutes.setText(R.string.missed_call);
					field_minutes.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
				} else {
					field_minutes.setText(duration + " min");
					field_minutes.setTextColor(Color.WHITE);
				}

				field_minutes.setTextSize(14);
				field_minutes.setPadding(4, 2, 4, 0);
				field_minutes.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 
						LayoutParams.WRAP_CONTENT));
				field_minutes.setGravity(Gravity.RIGHT);

				tr.addView(field_minutes);
				// The first row of each call is now complete: the caller on the left and the
				// duration right-aligned.
				tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));

				tr = new TableRow(InfoCDRInbound.this);
				tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				tr.setGravity(Gravity.LEFT);

				field_name = new TextView(InfoCDRInbound.this);
				// The name is looked up from the displayed source, which for a withheld caller is
				// already the anonymous label.
				field_name.setText(getContactNameFromNumber(source));

				field_name.setTextColor(Color.LTGRAY);
				field_name.setTextSize(12);
				field_name.setPadding(4, 0, 4, 2);
				field_name.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 
						LayoutParams.WRAP_CONTENT));
				tr.addView(field_name);

				field_date = new TextView(InfoCDRInbound.this);
				field_date.setText(date);
				field_date.setTextColor(Color.LTGRAY);
				field_date.setTextSize(12);
				field_date.setPadding(4, 0, 4, 2);
				field_date.setGravity(Gravity.RIGHT);
				field_date.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				tr.addView(field_date);

				tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				// Letting column 0 stretch pushes the duration and date columns to the right edge.
				tl.setColumnStretchable(0, true);

				// A third row holds only the divider image that separates one call from the next.
				tr = new TableRow(InfoCDRInbound.this);
				tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				tr.setGravity(Gravity.CENTER);

				divider = new ImageView(InfoCDRInbound.this);
				divider.setPadding(0, 2, 0, 2);
				divider.setImageResource(R.drawable.divider_horizontal);
				divider.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 
						LayoutParams.WRAP_CONTENT));
				tr.addView(divider);
				tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, 
						LayoutParams.WRAP_CONTENT));
				tl.setColumnStretchable(0, true);
			}
		} 
		else {

			TableRow tr = new TableRow(InfoCDRInbound.this);
			tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			tr.setGravity(Gravity.CENTER);
			TextView txt1 = new TextView(InfoCDRInbound.this);
			txt1.setText(getText(R.string.no_call));
			txt1.setTextColor(Color.WHITE);
			txt1.setTextSize(16);
			txt1.setTypeface(Typeface.DEFAULT_BOLD);
			txt1.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			// The 50 px top padding moves the empty-history message down from the top of the
			// scroll area.
			txt1.setPadding(0, 50, 0, 0);
			tr.addView(txt1);
			tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		}

	}

	// Looks up the contact name for a number; sources starting with a letter are other members.
	private String getContactNameFromNumber(String number){
		String contactName = "";
		// Only the first character is tested, so a value such as "A123" counts as a member ID
		// rather than a phone number.
		if (Pattern.compile("^[A-Za-z]").matcher(number).find()){
			contactName = (String) this.getResources().getText(R.string.other_member);
		}else{
			String[] projection = new String[] {
					Contacts.People.DISPLAY_NAME, 
					Contacts.People.Phones.NUMBER,
			};			
			// The number is URI-encoded, so characters such as "+" survive when it is appended to
			// the phone filter URI.
			Uri u = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(number));
			Cursor c = getContentResolver().query(u, projection, null, null, null);
			// Only the first matching contact's display name is used; a null cursor or no match
			// gives the "not in contact book" text.
			if (c != null && c.moveToFirst()){
				contactName = c.getString(c.getColumnIndex(Contacts.People.DISPLAY_NAME));    	  
			}else{
				contactName = (String) this.getResources().getText(R.string.not_in_cb);
			}
			// The cursor is closed on both the found path and the not-found path so it is not left
			// open.
			if (c != null) {
				c.close();
			}
		}
		return contactName;
	}
}
