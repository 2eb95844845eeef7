/*
 * Builds a history screen of calls whose callType is 3 and whose cost is 0, empty or the text
 * null, read from the app's /cdr content provider. onCreate runs one query and turns the cursor
 * into a String[][] through UpdateDB.getDataFromCursor. It then adds three TableRows per call to
 * tab_plan: number and minutes, contact name and date, and a divider. Each name comes from
 * getContactNameFromNumber, which asks the phone book once per call, and a single no_call message
 * replaces the list when nothing matches.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.telephony.PhoneNumberUtils;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InfoCDRm2m extends Activity {

	private static String LOGTAG="InfoCDRm2m";
	private UpdateDB udb;	
	/**
	 * Static, so it belongs to the class rather than to one screen; every onCreate overwrites it
	 * with the latest query result before reading it.
	 */
	private static String[][] allcalls = null;
	// Content URIs
	private static final String CDR_URI_S = "content://" + TribConfig.AUTHORITY + "/cdr";
	
	@Override
	public void onCreate(Bundle icicle) {
		TLog.d(LOGTAG, "create");
		super.onCreate(icicle);		
		// Inflate the view		
		setContentView(R.layout.info_cdr_m2m);
		// set the background
		ScrollView scr_main=(ScrollView)this.findViewById(R.id.scr_main);
		scr_main.setBackgroundResource(TribConfig.BG);
		
		udb = new UpdateDB(this);		
		Uri cdrUri = Uri.parse(CDR_URI_S);
		// This order fixes each value's index in a row of allcalls: 0 calldate, 1 ISOCode, 2 dst,
		// 3 duration.
		String[] projection = { "calldate", "ISOCode", "dst", "duration" };
				// The arguments fill the placeholders in order, so cost must equal "0", "" or the
				// four-letter text null, and callType must equal "3". The text null is compared as
				// a value, so a cost stored as SQL NULL equals none of them. Rows come back
				// highest calldate first, and the table is built in that order.
				Cursor curs = getContentResolver().query(
					cdrUri, 
					projection, 
					"(cost =? OR cost =? OR cost =?) and callType =?", 
					new String[]{ "0", "", "null", "3" }, 
					"calldate DESC"
				);
				// Each cursor row becomes a String[] in projection order; a null or zero-length
				// result sends control to the empty-state branch below.
				allcalls=udb.getDataFromCursor(curs, projection);
				SimpleDateFormat sdfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));		 		
				sdfm.setCalendar(cal);				
		// Create TableLayout obj. and init it
        TableLayout tl = (TableLayout) findViewById(R.id.tab_plan);		       
        
        if ((allcalls != null) && (allcalls.length != 0)) {
			TLog.d(LOGTAG, Integer.toString(allcalls.length)+" calls in history");	
		
			String cellTZ;
			
			TimeZone tz= Calendar.getInstance().getTimeZone();
			// Read once before the loop, since it depends only on the device zone; it names the
			// zero-offset SimpleTimeZone built for each call below.
			cellTZ=tz.getDisplayName(false, TimeZone.SHORT).toUpperCase();
				
			TLog.d(LOGTAG,"cell is: "+cellTZ);	
			
			// calldate holds seconds, so it is trimmed and multiplied by 1000 for Date, which
			// takes milliseconds: " 90 " becomes 90000 ms. A non-numeric calldate makes
			// Long.parseLong throw, which ends onCreate.
			for (String[] call : allcalls) {  					   
				
				// Change date and save it in a string (simple date)
				Date netDate = new Date(Long.parseLong(call[0].trim())*1000);				
				SimpleDateFormat s = new SimpleDateFormat("dd MMM h:mm a");				
				Calendar calcal = Calendar.getInstance(new SimpleTimeZone(0,cellTZ));
				s.setCalendar(calcal);	
				// The shown text comes from Android's DateFormat.format, which renders netDate in
				// the device's default zone as day, short month and a 12-hour time with AM/PM.
				String date=DateFormat.format("dd MMM h:mm a",netDate).toString();
				// change number formatting				
				String destination = PhoneNumberUtils.formatNumber(call[2]);
				//put duration in a variable
				String duration=call[3];				
				
				//SET TABLE ROW 1 (NUMBER AND MINUTES)
				TableRow tr = new TableRow(this);
				tr.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				tr.setGravity(Gravity.LEFT);				
				
				//SET THE TEXTVIEW INTO TABLE
				TextView field_destination = new TextView(this);
				field_destination.setText(destination);
				field_destination.setTextColor(Color.WHITE);
				field_destination.setTextSize( 16);
				field_destination.setTypeface(Typeface.DEFAULT_BOLD);
				field_destination.setPadding(4, 2, 4, 0);
				field_destination.setLayoutParams(new TableRow.LayoutParams(
				           LayoutParams.FILL_PARENT,
				           LayoutParams.WRAP_CONTENT));
				tr.addView(field_destination); 
				
				
				
				
				TextView field_minutes = new TextView(this);
				// duration is shown as stored with a unit appended, so "3" gives "3 min".
				field_minutes.setText(duration+" min");
				field_minutes.setTextColor(Color.WHITE);				
				field_minutes.setTextSize(14);
				field_minutes.setPadding(4,2, 4, 0);
				field_minutes.setLayoutParams(new TableRow.LayoutParams(
				           LayoutParams.FILL_PARENT,
				           LayoutParams.WRAP_CONTENT));				
				field_minutes.setGravity(Gravity.RIGHT);
				tr.addView(field_minutes);
				
				//ADD THE COMPLETE ROW INTO TABLE
				tl.addView(tr, new TableLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				
				//*************************************************
				// SET TABLE ROW 2 (CONTACT NAME AND DATE)				
				tr = new TableRow(this);
				tr.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				tr.setGravity(Gravity.LEFT);
				
				
				//SET THE TEXTVIEW INTO TABLE				
				TextView field_name = new TextView(this);
				// The lookup uses the formatted destination, the same text the user sees, and
				// costs one provider query per call row.
				field_name.setText(getContactNameFromNumber(destination));				
				field_name.setTextColor(Color.LTGRAY);
				field_name.setTextSize(12);				
				field_name.setPadding(4, 0, 4, 2);
				field_name.setLayoutParams(new TableRow.LayoutParams(
				           LayoutParams.FILL_PARENT,
				           LayoutParams.WRAP_CONTENT));
				tr.addView(field_name);
				
				//SET THE TEXTVIEW INTO TABLE
				TextView field_date = new TextView(this);
				field_date.setText(date);
				field_date.setTextColor(Color.LTGRAY);
				field_date.setTextSize(12);
				field_date.setPadding(4, 0, 4, 2);
				field_date.setGravity(Gravity.RIGHT);
				field_date.setLayoutParams(new TableRow.LayoutParams(
				           LayoutParams.FILL_PARENT,
				           LayoutParams.WRAP_CONTENT));
				tr.addView(field_date);				
							
				//ADD THE COMPLETE ROW INTO TABLE
				tl.addView(tr, new TableLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));

				// Column 0 takes the spare width so the right-aligned cells sit at the table edge;
				// repeating the call on later rows changes nothing.
				tl.setColumnStretchable(0,true); 
				
				//SET TABLE ROW 3 (DIVIDER)														
				tr = new TableRow(this);
				tr.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				tr.setGravity(Gravity.CENTER);
				
				// SET THE DIVIDER
				ImageView divider=new ImageView(this);
				divider.setPadding(0, 2, 0, 2);
				divider.setImageResource(R.drawable.divider_horizontal);
				divider.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				tr.addView(divider);				
							
				//ADD THE COMPLETE ROW INTO TABLE
				tl.addView(tr, new TableLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				tl.setColumnStretchable(0,true);   
			}
		}
		else {			
			
			// Empty-state row: FILL_PARENT height and a 50-pixel top padding keep the no_call text
			// clear of the top.
			TableRow tr = new TableRow(this);
			tr.setLayoutParams(new TableRow.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			tr.setGravity(Gravity.CENTER);
			
			//SET THE TEXTVIEW INTO TABLE			
			TextView txt1 = new TextView(this);
			txt1.setText(getText(R.string.no_call));
			txt1.setTextColor(Color.WHITE);
			txt1.setTextSize(16);
			txt1.setTypeface(Typeface.DEFAULT_BOLD);
			txt1.setLayoutParams(new TableRow.LayoutParams(
			           LayoutParams.FILL_PARENT,
			           LayoutParams.FILL_PARENT));
			txt1.setPadding(0,50, 0, 0);
			tr.addView(txt1);
			
			tl.addView(tr, new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			
		}
	        
	        
	}
	
	//search into PHONEBOOK for the NUMBER and returns associated NAME
	private String getContactNameFromNumber(String number) {
		String[] projection = new String[] {
		        "display_name",
		        "number"        
		    };
		
		String name;
		// Check whether the number starts with a letter
		Pattern p = Pattern.compile("^[A-Za-z]");
		// find with a ^ anchor tests just the first character, so "abc123" matches and "+1 555"
		// does not; number must not be null.
		Matcher m = p.matcher(number);
		Boolean b = m.find();
		if (b == true){		    
			// Numbers that begin with a letter skip the phone-book query and get the other_member
			// label.
			name=(String) this.getResources().getText(R.string.other_member); 
		}
		else{
		    // The number is URI-encoded before it is appended to the filter URL, so characters
		    // such as + or spaces cannot break the path.
		    Uri contactUri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL,
		    Uri.encode(number)
		    );
		    Cursor c = getContentResolver().query(contactUri, projection, null, null, null);
		
		    // When several contacts match, the first row's display_name wins; a null cursor or no
		    // match gives the not_in_cb label.
		    if (c != null && c.moveToFirst()) { 
		    	name=c.getString(c.getColumnIndex("display_name"));
		       }   
		    else { 
		    	name=(String) this.getResources().getText(R.string.not_in_cb);
		    }
		    if (c != null) {
		    	c.close();
		    }
		}
	    return name;
	    
	}
}
