/*
 * Builds a table of inbound call records read from the app's CDR content provider, newest first.
 * onCreateView queries rows with callType 4 whose cost is not the text "null" and copies them into
 * the static cachedRows array through DatabaseSync. It then adds three table rows per record: the
 * number with duration/cost, the contact name with the local date, and a divider. Tapping either
 * text row hands the number to a dial listener, and the delete button opens a confirmation through
 * InboundDeleteClickListener. With no records, a single message row replaces the list, and the
 * delete button and the click instructions are hidden.
 */
package com.meltaria.voip.ui;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.utils.AppLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class InboundCallHistoryFragment extends SherlockFragment {

   /**
    * Log tag, also used by InboundDeleteClickListener when the confirmation dialog fails to show.
    */
   static String logTag = "InfoCDRInbDID"; 
   
   /**
    * Created anew on every onCreateView; here it only turns the query cursor into a string array.
    */
   private DatabaseSync cdrStore;
   /**
    * Static, so every instance of this fragment shares it, and each onCreateView overwrites it;
    * each row holds the five projection columns in query order.
    */
   private static String[][] cachedRows = null;
   
   /**
    * Provider URI of the call detail records; the outbound fragment queries the same table with a
    * different callType.
    */
   private static final String cdrUri = "content://com.meltaria.voip.toolbox.databasecprovider/cdr";
   
   /**
    * Returns the display name of the first contact whose phone number matches dialedNumber, or the
    * localized unknown string when nothing matches. It is called once per history row while the
    * view is built, so each row costs one contacts query.
    */
   private String lookupContactName(String dialedNumber) {
      String pickedName = "";
      try {
         // Set before the query so that every early exit, including a thrown exception, still
         // returns the unknown label.
         pickedName = (String) InboundCallHistoryFragment.this.getResources().getText(R.string.unknown);
         String[] projection = new String[] {
               PhoneLookup.DISPLAY_NAME,
               PhoneLookup.NUMBER
         };
         // The number is URI-encoded because it becomes a path segment of the filter URI.
         Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(dialedNumber));
         Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
         if (cursor != null) {
            // Only the first match is used; if several contacts share the number, the provider's
            // order decides which name is shown.
            if (cursor.moveToFirst()) {
               pickedName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
            }
         }
         cursor.close();
      } catch (Exception e) {
         // keep the name picked so far
      }
      
      return pickedName;
   }
   

   /**
    * Builds the whole list synchronously each time the view is created. Any exception stops the
    * build, and the view is returned with whatever rows were already added.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      
      AppLog.debug(logTag,"create");
      
      View view = inflater.inflate(R.layout.info_cdr_pag, container, false);
      
      // The background is applied only when the layout contains lin_main.
      LinearLayout linMain = (LinearLayout) view.findViewById(R.id.lin_main);
      if (linMain != null) {
         linMain.setBackgroundResource(R.drawable.dialpad_background);
      }
      try {
         cdrStore = new DatabaseSync(getActivity());
         
         final Uri mContact = Uri.parse(cdrUri);
         String[] projection = new String[] {
               "calldate",
               "ISOCode",
               "src",
               "duration",
               "cost"
         };
         // Selects callType 4 rows whose cost is not the string "null", newest calldate first. In
         // SQLite, a cost that is SQL NULL also fails the != comparison, so those rows are left
         // out too.
         Cursor cursor = getActivity().getContentResolver().query(mContact, projection, "cost !=? and callType =?", new String[] { "null", "4" }, "calldate DESC");
      
         // Each array row follows the projection: [0] calldate, [1] ISOCode, [2] src, [3]
         // duration, [4] cost.
         cachedRows = cdrStore.cursorToArray(cursor, projection);
         
         String[] parts;
         String tableCell;
         Date cdate;
         SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         sdf2.setCalendar(Calendar.getInstance(new SimpleTimeZone(0, "GMT")));
         
         TextView txtCont;
         
         TableLayout tabPag = (TableLayout) view.findViewById(R.id.tab_pag);
         Button delBut = (Button) view.findViewById(R.id.but_delhist);
         // A null result and zero rows both take the empty-history branch below.
         if ( cachedRows != null && cachedRows.length != 0) {
            
            delBut.setVisibility(View.VISIBLE);
            // The listener keeps this fragment so it can later reach its activity and strings.
            delBut.setOnClickListener(new InboundDeleteClickListener(this));
            
            // Short display name of the device's default time zone, upper-cased; it is only logged
            // and used to label a zero-offset SimpleTimeZone below.
            TimeZone tz = Calendar.getInstance().getTimeZone();
            String cell = tz.getDisplayName(false, TimeZone.SHORT).toUpperCase();
            AppLog.debug(logTag,"cell is: " + cell);
            for (String[] queryRow : cachedRows) {
               parts = queryRow;
               // calldate is stored in seconds, and multiplying by 1000 gives the milliseconds
               // Date expects: 1700000000 becomes 1700000000000. A non-numeric value throws and
               // ends the build.
               cdate = new Date(Long.parseLong(parts[0].trim()) * 1000);
               SimpleDateFormat sdf = new SimpleDateFormat("dd MMM h:mm a");
               sdf.setCalendar(Calendar.getInstance(new SimpleTimeZone(0, cell)));
               // The shown text comes from android.text.format.DateFormat, which formats in the
               // device's default time zone and locale: day, short month, 12-hour time and AM/PM
               // marker.
               tableCell = DateFormat.format("dd MMM h:mm a", cdate).toString();
   
               String duration = parts[3];
               String cost = parts[4];
               // formatNumber can insert dashes as separators; the dial listeners strip them
               // before dialing.
               String phoneNumber = PhoneNumberUtils.formatNumber(parts[2]);
               
               TableRow rowPag = new TableRow(getActivity());
               rowPag.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                     LayoutParams.WRAP_CONTENT));
               rowPag.setGravity(Gravity.CENTER);
               // The tag carries the formatted number on the row view itself.
               rowPag.setTag(phoneNumber);
               rowPag.setOnClickListener(new InboundRowDialListener(this,phoneNumber));
               
               //phone number
               txtCont = new TextView(getActivity());
               txtCont.setText(phoneNumber);
               txtCont.setTextColor(Color.WHITE);
               txtCont.setTextSize(16);
               txtCont.setPadding(4, 2, 4, 0);
               txtCont.setTypeface(Typeface.DEFAULT_BOLD);
               txtCont.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                     LayoutParams.WRAP_CONTENT));
               rowPag.addView(txtCont);
   
               //duration/cost
               int color;
               String text;
               String costAmount;
               // A duration of exactly "0" marks a missed call: the cost is not parsed and the
               // label is shown in yellow.
               if (duration.equals("0")) {
                  text = getResources().getString(R.string.missed_call);
                  color = Color.YELLOW;
               } else {
                  text = duration + " min / " ;
                  // cost is divided by 1000 and shown with three decimals, so "1500" gives
                  // "$1.500". String.format uses the default locale, so some locales show a comma,
                  // and a non-numeric cost throws and ends the build.
                  costAmount = String.format("$%.3f", Float.parseFloat(cost) /1000);
                  text += costAmount;
                  color = Color.WHITE;
               }
            
               txtCont = new TextView(getActivity());
               // Right-aligned so duration and cost sit at the end of the row.
               txtCont.setGravity(Gravity.RIGHT);
               txtCont.setText(text);
               txtCont.setTextColor(color);
               txtCont.setTextSize(14);
               txtCont.setPadding(4, 2, 4, 0);
               txtCont.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                     LayoutParams.WRAP_CONTENT));
               rowPag.addView(txtCont);
               
               tabPag.addView(rowPag, new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.FILL_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT));
               //End table row
               
               TableRow rowPag2 = new TableRow(getActivity());
               rowPag2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                     LayoutParams.WRAP_CONTENT));
               rowPag2.setGravity(Gravity.CENTER);
   
               txtCont = new TextView(getActivity());
               // The contact name sits under the number; this triggers one contacts lookup per
               // record.
               txtCont.setText(lookupContactName(phoneNumber));
               txtCont.setTextSize(12);
               txtCont.setPadding(4, 0, 4, 2);
               txtCont.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                     LayoutParams.WRAP_CONTENT));
               // The second row dials the same number as the first, through its own listener
               // class.
               rowPag2.setOnClickListener(new InboundNameDialListener(this,phoneNumber));
               rowPag2.addView(txtCont);
   
               txtCont = new TextView(getActivity());
               txtCont.setText(tableCell);
               txtCont.setTextSize(12);
               txtCont.setPadding(4, 0, 4, 2);
               txtCont.setLayoutParams(new LayoutParams(
                     LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
               rowPag2.addView(txtCont);
   
               tabPag.addView(rowPag2, new TableLayout.LayoutParams(
                     TableLayout.LayoutParams.FILL_PARENT,
                     TableLayout.LayoutParams.WRAP_CONTENT));
               
               // Column 0 stretches to take the spare width; repeating the call per row has the
               // same effect as calling it once.
               tabPag.setColumnStretchable(0, true);
            
               //Horizontal rule
               TableRow rowPag3 = new TableRow(getActivity());
               rowPag3.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                     LayoutParams.WRAP_CONTENT));
               rowPag3.setGravity(Gravity.CENTER);
               
               // A divider image fills the third row and separates one record from the next.
               ImageView img = new ImageView(getActivity());
               img.setPadding(0, 2, 0, 2);
               img.setImageResource(R.drawable.divider_horizontal);
               img.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                     LayoutParams.WRAP_CONTENT));
               rowPag3.addView(img);
               
               tabPag.addView(rowPag3, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                     LayoutParams.WRAP_CONTENT));
   
               tabPag.setColumnStretchable(0, true);
            }
         }
         else {
            
            // Empty-history branch: one full-size row holding a bold message, padded 50 pixels
            // from the top.
            TableRow rowPag = new TableRow(getActivity());
            rowPag.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                  LayoutParams.FILL_PARENT));
            rowPag.setGravity(Gravity.CENTER);
            
            txtCont = new TextView(getActivity());
            txtCont.setText(getText(R.string.no_call_history));
            txtCont.setTextColor(Color.WHITE);
            txtCont.setTextSize(16);
            txtCont.setTypeface(Typeface.DEFAULT_BOLD);
            txtCont.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                  LayoutParams.FILL_PARENT));
            txtCont.setPadding(0, 50, 0, 0);
            rowPag.addView(txtCont);
            
            tabPag.addView(rowPag, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                  LayoutParams.FILL_PARENT));

            // The click instructions are hidden along with the delete button, since there are no
            // rows to tap.
            TextView txtClick = (TextView) view.findViewById(R.id.txt_call_click_instructions);
            txtClick.setVisibility(View.GONE);
            
            delBut.setVisibility(View.GONE);
         }
      } catch (Exception e) {
      }

      // Returned even when the build failed part way, so the fragment always has a view.
      return view;
   }
}
