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
 * Screen listing calls of callType 2 whose cost is above zero, with duration and cost shown.
 * Tapping the number row opens the home screen with that number ready to dial.
 */
public class InfoCDRpag extends Activity{

	private static String LOGTAG="InfoCDRpag";
	private UpdateDB udb;	
	/**
	 * Static and shared across instances; every onCreate replaces it.
	 */
	private static String[][] allcalls = null;
	// Content URIs
	private static final String CDR_URI_S = "content://" + TribConfig.AUTHORITY + "/cdr";
	
	@Override
	public void onCreate(Bundle icicle) {
		TLog.d(LOGTAG, "create");
		super.onCreate(icicle);		
		// Inflate the view		
		setContentView(R.layout.info_cdr_pag);
		// set the background
		LinearLayout lin_main=(LinearLayout)this.findViewById(R.id.lin_main);		
		lin_main.setBackgroundResource(TribConfig.BG);
		
		udb = new UpdateDB(this);		
		Uri cdrUri = Uri.parse(CDR_URI_S);
		String[] projection = { "calldate", "ISOCode", "dst", "duration", "cost"};
				// The selection has no arguments. The condition cost != "null" removes rows whose
				// cost is the literal text "null" as well as requiring a positive cost. Rows come
				// newest first.
				Cursor curs = getContentResolver().query(
					cdrUri, 
					projection, 
					"cost > 0 AND cost !=\"null\" and callType = 2", 
					null, 
					"calldate DESC"
				);
				allcalls=udb.getDataFromCursor(curs, projection);
				SimpleDateFormat sdfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));		 		
				sdfm.setCalendar(cal);				
		// Create TableLayout obj. and init it
        TableLayout tl = (TableLayout) findViewById(R.id.tab_pag);
                
        if ((allcalls != null) && (allcalls.length != 0)) {
        	
			String cellTZ;	
			
			TimeZone tz= Calendar.getInstance().getTimeZone();
			cellTZ=tz.getDisplayName(false, TimeZone.SHORT).toUpperCase();							
			TLog.d(LOGTAG,"cell is: "+cellTZ);	
			
			// Indexes follow the projection order: 0 calldate, 1 ISOCode, 2 dst, 3 duration, 4
			// cost.
			for (String[] call : allcalls) {  	
								
				// Change date and save it in a string (simple date)
				Date netDate = new Date(Long.parseLong(call[0].trim())*1000);
				SimpleDateFormat s = new SimpleDateFormat("dd MMM h:mm a");				
				Calendar calcal = Calendar.getInstance(new SimpleTimeZone(0,cellTZ));
				s.setCalendar(calcal);	
				// calldate holds seconds, so multiplying by 1000 gives milliseconds. The date is
				// formatted in the device's default time zone, and a non-numeric value throws.
				String date=DateFormat.format("dd MMM h:mm a",netDate).toString();
				
				//put duration and cost in a variable
				String duration=call[3];
				String cost=call[4];											
				// change number formatting				
				final String destination = PhoneNumberUtils.formatNumber(call[2]);				
				
				//SET TABLE ROW 1 (NUMBER, DURATION AND COST)
				TableRow tr = new TableRow(this);
				tr.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				tr.setGravity(Gravity.CENTER);				
				// set click action to call the number!
				tr.setTag(destination);
				tr.setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								// DialpadState.pendingDial must be set before SipHome starts so the number is
								// there when it opens. Hyphens are stripped first, so "555-1234"
								// becomes "5551234".
								DialpadState.pendingDial=destination.replace("-", "");
								Intent intentCallVOIP = new Intent (InfoCDRpag.this, SipHome.class);
				     			startActivity(intentCallVOIP);								                                             												
								}
							}
						);
				
				//SET THE TEXTVIEW INTO TABLE
				TextView field_destination = new TextView(this);
				field_destination.setText(destination);				
				field_destination.setTextColor(Color.WHITE);
				field_destination.setTextSize(16);				
				field_destination.setPadding(4, 2, 4, 0);
				field_destination.setTypeface(Typeface.DEFAULT_BOLD);
				field_destination.setLayoutParams(new TableRow.LayoutParams(
				           LayoutParams.WRAP_CONTENT,
				           LayoutParams.WRAP_CONTENT));								
				tr.addView(field_destination); 
				
				
				
				
				TextView field_duration_cost = new TextView(this);
				field_duration_cost.setGravity(Gravity.RIGHT);
				// Cost is divided by 1000 and printed with three decimals, so "1500" shows as
				// "$1.500" and "25" as "$0.025". A cost that is not numeric throws
				// NumberFormatException.
				field_duration_cost.setText(duration+" min"+" / "+java.lang.String.format("$%.3f",Float.parseFloat(cost)/1000));
				field_duration_cost.setTextColor(Color.WHITE);				
				field_duration_cost.setTextSize(14);
				field_duration_cost.setPadding(4,2, 4, 0);				
				field_duration_cost.setLayoutParams(new TableRow.LayoutParams(
				           LayoutParams.FILL_PARENT,
				           LayoutParams.WRAP_CONTENT));
				tr.addView(field_duration_cost);
				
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
				tr.setGravity(Gravity.CENTER);
						 
				
				//SET THE TEXTVIEW INTO TABLE
				TextView field_name = new TextView(this);
				// The contact name is looked up once per call, which runs a phonebook query for
				// every row.
				field_name.setText(getContactNameFromNumber(destination));
				field_name.setTextSize(12);				
				field_name.setPadding(4, 0, 4, 2);
				field_name.setLayoutParams(new TableRow.LayoutParams(  
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				tr.addView(field_name);
				
				//SET THE TEXTVIEW INTO TABLE
				TextView field_date = new TextView(this);
				field_date.setText(date);
				field_date.setTextSize(12);
				field_date.setPadding(4, 0, 4, 2);	
				field_date.setLayoutParams(new TableRow.LayoutParams(  
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				
				tr.addView(field_date);				
							
				//ADD THE COMPLETE ROW INTO TABLE
				tl.addView(tr, new TableLayout.LayoutParams(  
						LayoutParams.FILL_PARENT,						
						LayoutParams.WRAP_CONTENT));

				// Column 0 stretches to fill the row, keeping the cost and date columns at their
				// natural width.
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
			
			TableRow tr = new TableRow(this);
			tr.setLayoutParams(new TableRow.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			tr.setGravity(Gravity.CENTER);
			
			//SET THE TEXTVIEW INTO TABLE			
			TextView field_nocall = new TextView(this);
			field_nocall.setText(getText(R.string.no_call));
			field_nocall.setTextColor(Color.WHITE);
			field_nocall.setTextSize(16);
			field_nocall.setTypeface(Typeface.DEFAULT_BOLD);
			field_nocall.setLayoutParams(new TableRow.LayoutParams(
			           LayoutParams.FILL_PARENT,
			           LayoutParams.FILL_PARENT));			
			field_nocall.setPadding(0,50, 0, 0);
			tr.addView(field_nocall);
			
			tl.addView(tr, new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			
			// make invisible the instruction to click since there is no link					
			TextView txt_call_click_instructions=(TextView)this.findViewById(R.id.txt_call_click_instructions);			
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
		Matcher m = p.matcher(number);
		Boolean b = m.find();
		if (b == true){		    
			name=(String) this.getResources().getText(R.string.tribm); 
		}
		else{
		    Uri contactUri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL,
		    Uri.encode(number)
		    );
		    Cursor c = getContentResolver().query(contactUri, projection, null, null, null);
		
		    if (c != null && c.moveToFirst()) { 
		    	name=c.getString(c.getColumnIndex("display_name"));
		       }   
		    else { 
		    	name=(String) this.getResources().getText(R.string.not_in_cb);
		    }
		    // The cursor is closed whether or not a row was found.
		    if (c != null) {
		    	c.close();
		    }
		}
	    return name;
	    
	}
}
