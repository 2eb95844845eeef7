/*
 * Shows the user's current calling plan. onCreate asks the balance content provider for plans that
 * have a name and have not ended yet, and UpdateDB turns the rows into a string table. The screen
 * then gets the plan name, its start and end dates, and the inbound and outbound minute counters
 * with their progress bars. When several plans match, the rows come sorted by end date, so the
 * values left after the loop belong to the plan that ends last. The outbound section is removed
 * when that plan includes no outbound minutes.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.TLog;
import com.meltaria.voip.toolbox.UpdateDB;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

public class InfoPlan extends Activity {
	private final static String BALANCE_URI_S = "content://"+TribConfig.AUTHORITY+"/balance";
	static private String LOGTAG = "InfoPlan";
	/**
	 * Result rows of the last query, one String array per plan in the query's column order; being
	 * static, it is shared by every instance of this activity.
	 */
	static String[][] allSubscr = null;
	private UpdateDB udb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TLog.d(LOGTAG, "create");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_myplan);
		
		LinearLayout lin_main = (LinearLayout) findViewById(R.id.lin_main);  
		lin_main.setBackgroundResource(TribConfig.BG);
		
		TextView tex_planname 			= (TextView) findViewById(R.id.txt_planname);
		TextView tex_planstarts 		= (TextView) findViewById(R.id.txt_planstarts);
		TextView tex_planends 			= (TextView) findViewById(R.id.txt_planends);
		
		TextView tex_planincluded_out 	= (TextView) findViewById(R.id.txt_planincluded_out);
		TextView tex_planused_out 		= (TextView) findViewById(R.id.txt_planused_out);
		TextView tex_planrem_out 		= (TextView) findViewById(R.id.txt_planremaining_out);
		
		TextView tex_planincluded_in 	= (TextView) findViewById(R.id.txt_planincluded_in);
		TextView tex_planused_in 		= (TextView) findViewById(R.id.txt_planused_in);
		TextView tex_planrem_in 		= (TextView) findViewById(R.id.txt_planremaining_in);
		
		LinearLayout lay_outbound = (LinearLayout) findViewById(R.id.lay_outbound);
		
		ProgressBar pb_out = (ProgressBar) findViewById(R.id.pro_planprogress_out);
		ProgressBar pb_in = (ProgressBar) findViewById(R.id.pro_planprogress_in);
		
		// Current time in epoch seconds, the same unit as planEndDate in the filter and as the
		// stored dates that are multiplied by 1000 below.
		long timestamp = System.currentTimeMillis()/1000;
		
		udb = new UpdateDB(this);
		Uri balanceUri = Uri.parse(BALANCE_URI_S);
		String[] columns = { "planName", "planStartDate", "planEndDate", "planOutMinutes", "planOutMinutesRem", "planInMinutes", "planInMinutesRem"};
		// Keeps only plans whose name is neither empty nor the text "null" and whose end lies
		// after now, ordered by end date ascending.
		Cursor curs = this.getContentResolver().query(balanceUri, columns, "planName !=\"\" AND planName !=\"null\" AND planEndDate > "+timestamp, null, "planEndDate ASC");
		allSubscr=udb.getDataFromCursor(curs, columns);
		if (allSubscr==null)
			//TODO: no active plan
			return;
		// Defaults that apply only if the loop assigns nothing; the length check below keeps an
		// empty table from putting them on screen.
		String planName = (String)getResources().getText(R.string.no_active_plan);
		String planStart = "";
		String planEnd = "";  
		  
		int planIncluded_in = 0;
		int planUsed_in = 0;
		int planRem_in = 0;
		  
		int planIncluded_out = 0;
		int planUsed_out = 0;
		int planRem_out = 0;
		
		SimpleDateFormat sdfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Formats in GMT, so a stored start of 86400 seconds shows as "1970-01-02 00:00:00"
		// whatever the device's time zone.
		java.util.Calendar cal = java.util.Calendar.getInstance(new SimpleTimeZone(0,"GMT"));
		sdfm.setCalendar(cal);
		for (String[] element : allSubscr) {
				planName = (String)element[0];
				planStart = sdfm.format(new Date(Long.parseLong(element[1].trim())*1000)); //epoch
				planEnd = sdfm.format(new Date(Long.parseLong(element[2].trim())*1000)); //epoch
				planIncluded_out = Integer.parseInt(element[3]);
				planRem_out = Integer.parseInt(element[4]);
				// Used minutes are derived rather than stored: 100 included and 40 remaining give
				// 60 used.
				planUsed_out = planIncluded_out - planRem_out;
				planIncluded_in = Integer.parseInt(element[5]);
				planRem_in = Integer.parseInt(element[6]);
				planUsed_in = planIncluded_in - planRem_in;
			}
		if(allSubscr.length>0){
			tex_planname.setText(planName);
			tex_planstarts.setText(planStart);
			tex_planends.setText(planEnd);
	  
			if (planIncluded_out!=0){
				tex_planincluded_out.setText(planIncluded_out+" min");
				tex_planused_out.setText(planUsed_out+" min");
				tex_planrem_out.setText(planRem_out+" min");
				// The bar's maximum is the included minutes and its progress is the used ones, so
				// the 100/60 example fills the bar to 60 percent.
				pb_out.setMax(planIncluded_out);
				pb_out.setProgress(planUsed_out);
				} else {
					// GONE rather than hidden, so the section takes no space at all.
					lay_outbound.setVisibility(View.GONE);
				}
			// Inbound figures are set for the chosen plan even when it includes zero inbound
			// minutes.
			tex_planincluded_in.setText(planIncluded_in+" min");
			tex_planused_in.setText(planUsed_in+" min");
			tex_planrem_in.setText(planRem_in+" min");
			pb_in.setMax(planIncluded_in);
			pb_in.setProgress(planUsed_in);
		}
	}
}
