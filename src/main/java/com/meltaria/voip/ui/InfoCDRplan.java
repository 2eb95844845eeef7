/*
 * Reads calls of callType 2 from the app's /cdr content provider and lays each one out as three
 * rows in tab_plan. The first row shows the number and minutes, the second the phone-book name and
 * date, and the third is a divider. The first row's click handler passes the number to the dialer
 * through the static DialpadState.pendingDial, not through the Intent. The dial action and the
 * contact lookup both reuse the number as formatted by PhoneNumberUtils. With no matching calls, a
 * no_call message replaces the list and the tap instruction is hidden.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.TLog;
import com.meltaria.voip.toolbox.UpdateDB;
import com.meltaria.voip.ui.dialpad.DialpadState;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen listing calls of callType 2 whose cost is zero, empty or the text "null". Tapping a
 * number row opens the home screen to dial it again.
 */
public class InfoCDRplan extends Activity {

	private static String LOGTAG="InfoCDRplan";
	private UpdateDB udb;	
	/**
	 * Static, so it is shared by the class; each onCreate replaces it with the current query
	 * result before reading it.
	 */
	private static String[][] allcalls = null;
	// Content URIs
	private static final String CDR_URI_S = "content://" + TribConfig.AUTHORITY + "/cdr";
	
	@Override
	public void onCreate(Bundle icicle) {
		TLog.d(LOGTAG, "create");
		super.onCreate(icicle);		
		// Inflate the view		
		setContentView(R.layout.info_cdr_plan);
		// set the background
		LinearLayout lin_main=(LinearLayout)this.findViewById(R.id.lin_main);
		lin_main.setBackgroundResource(TribConfig.BG);
		
		udb = new UpdateDB(this);		
		Uri cdrUri = Uri.parse(CDR_URI_S);
		// Column order sets the index of each value in a row of allcalls: 0 calldate, 1 ISOCode, 2
		// dst, 3 duration.
		String[] projection = { "calldate", "ISOCode", "dst", "duration" };
				// The placeholders take "0", "" and the text null for cost and "2" for callType,
				// in order. The text null is matched as a value, so a cost stored as SQL NULL
				// matches none of them. Results are sorted by calldate, highest first.
				Cursor curs = getContentResolver().query(
					cdrUri, 
					projection, 
					"(cost =? OR cost =? OR cost =?) and callType =?", 
					new String[]{ "0", "", "null", "2" }, 
					"calldate DESC"
				);
				// Rows arrive as String[] in projection order; a null or empty array selects the
				// empty-state branch.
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
			// The device zone's short standard-time name in upper case, computed once because it
			// does not vary per call; it names the zero-offset zone built in the loop.
			cellTZ=tz.getDisplayName(false, TimeZone.SHORT).toUpperCase();
				
			TLog.d(LOGTAG,"cell is: "+cellTZ);	
			
			// calldate is in seconds, so the trimmed value is multiplied by 1000 before building
			// the Date: "120" becomes 120000 ms. A non-numeric value throws NumberFormatException
			// and aborts the screen setup.
			for (String[] call : allcalls) {  					   
				
				// Change date and save it in a string (simple date)
				Date netDate = new Date(Long.parseLong(call[0].trim())*1000);				
				SimpleDateFormat s = new SimpleDateFormat("dd MMM h:mm a");				
				Calendar calcal = Calendar.getInstance(new SimpleTimeZone(0,cellTZ));
				s.setCalendar(calcal);	
				// The displayed date is formatted by Android's DateFormat in the device's default
				// zone, giving day, short month and a 12-hour time with AM/PM.
				String date=DateFormat.format("dd MMM h:mm a",netDate).toString();
				
				//put duration in a variable
				String duration=call[3];				
				// change number formatting				
				final String destination = PhoneNumberUtils.formatNumber(call[2]);	
				
				//SET TABLE ROW 1 (NUMBER AND MINUTES)
				TableRow tr = new TableRow(this);
				tr.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				tr.setGravity(Gravity.LEFT);
				// set click action to call the number!
				tr.setTag(destination);
				// destination is final so this anonymous listener can capture it, and each row's
				// listener keeps its own call's number. The tag set above also holds that number
				// on the row.
				tr.setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								// pendingDial is set before SipHome is started so its dialer reads the new
								// number. Hyphens are removed, so "555-1234" becomes "5551234".
								DialpadState.pendingDial=destination.replace("-", "");
								// SipHome is started with no extras; the number reaches it only
								// through the static field set just before.
								Intent intentCallVOIP = new Intent (InfoCDRplan.this, SipHome.class);
				     			startActivity(intentCallVOIP);								                                             												
								}
							}
						);
				
				//SET THE TEXTVIEW INTO TABLE
				TextView field_destination = new TextView(this);
				field_destination.setText(destination);				
				field_destination.setTextColor(Color.WHITE);
				field_destination.setTextSize(16);
				field_destination.setTypeface(Typeface.DEFAULT_BOLD);
				field_destination.setPadding(4, 2, 4, 0);
				field_destination.setLayoutParams(new TableRow.LayoutParams(
				           LayoutParams.FILL_PARENT,
				           LayoutParams.WRAP_CONTENT));
				tr.addView(field_destination); 
				
				
				
				
				TextView field_minutes = new TextView(this);
				// The stored duration is shown with " min" appended, e.g. "7" becomes "7 min".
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
				// Looks up the formatted number in the phone book, one provider query for every
				// call row.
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

				// Column 0 absorbs spare width so the right-aligned minutes and date reach the
				// table edge; later repeats of this call have no extra effect.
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
			
			// Single centered row for the empty case; its text gets 50 pixels of top padding.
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
			// make invisible the instruction to click since there is no link					
			TextView txt_call_click_instructions=(TextView)this.findViewById(R.id.txt_call_click_instructions);			
			// GONE removes the instruction from the layout entirely, since no row can be tapped.
			// The layout must contain txt_call_click_instructions, because findViewById returns
			// null otherwise.
			txt_call_click_instructions.setVisibility(View.GONE);
			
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
		// The ^ anchor with find checks the first character alone: "bob" matches, "555-1234" does
		// not. number must be non-null.
		Matcher m = p.matcher(number);
		Boolean b = m.find();
		if (b == true){		    
			// Letter-led numbers get the tribm label and never reach the contacts query.
			name=(String) this.getResources().getText(R.string.tribm); 
		}
		else{
		    Uri contactUri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL,
		    Uri.encode(number)
		    );
		    // Uri.encode keeps characters such as + and spaces from changing the filter URL's
		    // path.
		    Cursor c = getContentResolver().query(contactUri, projection, null, null, null);
		
		    // The first matching contact's display_name is used; a null cursor or an empty result
		    // yields the not_in_cb label.
		    if (c != null && c.moveToFirst()) { 
		    	name=c.getString(c.getColumnIndex("display_name"));
		       }   
		    else { 
		    	name=(String) this.getResources().getText(R.string.not_in_cb);
		    }
		    // Closed only after the name has been read, whether or not a contact matched.
		    if (c != null) {
		    	c.close();
		    }
		}
	    return name;
	    
	}
}
