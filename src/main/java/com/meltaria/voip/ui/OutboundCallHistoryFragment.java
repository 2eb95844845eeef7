/*
 * Builds the outbound call history table from the same CDR provider as the inbound list, showing
 * callType 2 records with a positive cost, newest first. Each record adds a row with the dialed
 * number and duration/cost, a row with the contact name and local date, and a divider row. Both
 * text rows dial the number through their listeners. The delete button routes through
 * OutboundDeleteClickListener, and an empty result shows a single message with the delete button
 * and instructions hidden.
 */
package com.meltaria.voip.ui;

import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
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

public class OutboundCallHistoryFragment extends SherlockFragment
{
  /**
   * Log tag, also used by OutboundDeleteClickListener.
   */
  static String logTag = "InfoCDRpag";
  private static final String cdrUri = "content://com.meltaria.voip.toolbox.databasecprovider/cdr";
  /**
   * Static and shared by every instance of this fragment; each onCreateView replaces it.
   */
  private static String[][] cachedRows = null;
  private DatabaseSync cdrStore;

  /**
   * Returns the unknown string unless the first contact matching the number has a display name;
   * the column strings equal PhoneLookup.DISPLAY_NAME and NUMBER.
   */
  private String lookupContactName(String dialedNumber)
  {
    String pickedName = "";
    try
    {
      pickedName = (String)getResources().getText(R.string.unknown);
      String[] projection = { "display_name", "number" };
      Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(dialedNumber));
      Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
      if (cursor != null)
      {
        if (cursor.moveToFirst()) {
          pickedName = cursor.getString(cursor.getColumnIndex("display_name"));
        }
      }
      cursor.close();
    } catch (Exception e) {
    }
    return pickedName;
  }

  /**
   * Builds the list synchronously each time the view is created. An exception stops the build, and
   * the view is returned with the rows added so far.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    AppLog.debug(logTag, "create");

    View view = inflater.inflate(R.layout.info_cdr_pag, container, false);
    LinearLayout linMain = (LinearLayout)view.findViewById(R.id.lin_main);
    if (linMain != null) {
      linMain.setBackgroundResource(R.drawable.dialpad_background);
    }
    try {
      this.cdrStore = new DatabaseSync(getActivity());
      Uri mContact = Uri.parse(cdrUri);
      String[] projection = { "calldate", "ISOCode", "dst", "duration", "cost" };

      // Selection values are written inline: cost must be above 0 and not the text "null", so
      // zero-cost calls never appear in this list.
      Cursor cursor = getActivity().getContentResolver().query(mContact, projection, "cost > 0 AND cost !=\"null\" and callType = 2", null, "calldate DESC");

      // Row columns are [0] calldate, [1] ISOCode, [2] dst, [3] duration, [4] cost.
      cachedRows = DatabaseSync.cursorToArray(cursor, projection);
      SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      sdf2.setCalendar(Calendar.getInstance(new SimpleTimeZone(0, "GMT")));

      TableLayout tabPag = (TableLayout)view.findViewById(R.id.tab_pag);
      Button delBut = (Button)view.findViewById(R.id.but_delhist);
      TableRow rowPag;
      TextView txtCont;
      if ((cachedRows != null) && (cachedRows.length != 0)) {
        delBut.setVisibility(View.VISIBLE);
        delBut.setOnClickListener(new OutboundDeleteClickListener(this));
        TimeZone tz = Calendar.getInstance().getTimeZone();
        // Style 0 is TimeZone.SHORT; the name is only logged and used to label a zero-offset
        // SimpleTimeZone.
        String cell = tz.getDisplayName(false, 0).toUpperCase();

        AppLog.debug(logTag, "cell is: " + cell);
        for (String[] queryRow : cachedRows) {
          // calldate is in seconds; multiplying by 1000 gives milliseconds, and a non-numeric
          // value throws and ends the build.
          Date cdate = new Date(Long.parseLong(queryRow[0].trim()) * 1000L);
          SimpleDateFormat sdf = new SimpleDateFormat("dd MMM h:mm a");
          sdf.setCalendar(Calendar.getInstance(new SimpleTimeZone(0, cell)));
          // Formatted in the device's default time zone and locale.
          String tableCell = DateFormat.format("dd MMM h:mm a", cdate).toString();

          String duration = queryRow[3];
          String cost = queryRow[4];

          String phoneNumber = PhoneNumberUtils.formatNumber(queryRow[2]);

          rowPag = new TableRow(getActivity());
          // -1 is FILL_PARENT and -2 is WRAP_CONTENT, here and in the layout calls below.
          rowPag.setLayoutParams(new TableRow.LayoutParams(-1, -2));

          // 17 is Gravity.CENTER.
          rowPag.setGravity(17);
          rowPag.setTag(phoneNumber);
          rowPag.setOnClickListener(new OutboundRowDialListener(this, phoneNumber));

          txtCont = new TextView(getActivity());
          txtCont.setText(phoneNumber);
          // -1 is Color.WHITE.
          txtCont.setTextColor(-1);
          txtCont.setTextSize(16.0F);
          txtCont.setPadding(4, 2, 4, 0);
          txtCont.setTypeface(Typeface.DEFAULT_BOLD);
          txtCont.setLayoutParams(new TableRow.LayoutParams(-2, -2));
          rowPag.addView(txtCont);

          // There is no missed-call case, because the query already excludes zero cost. Duration
          // "3" with cost "250" gives "3 min / $0.250".
          String text = duration + " min / ";
          String costAmount = String.format("$%.3f", new Object[] { Float.valueOf(Float.parseFloat(cost) / 1000.0F) });
          text = text + costAmount;
          int color = -1;

          txtCont = new TextView(getActivity());
          // 5 is Gravity.RIGHT.
          txtCont.setGravity(5);
          txtCont.setText(text);
          txtCont.setTextColor(color);
          txtCont.setTextSize(14.0F);
          txtCont.setPadding(4, 2, 4, 0);
          txtCont.setLayoutParams(new TableRow.LayoutParams(-1, -2));
          rowPag.addView(txtCont);

          tabPag.addView(rowPag, new TableLayout.LayoutParams(-1, -2));

          TableRow rowPag2 = new TableRow(getActivity());
          rowPag2.setLayoutParams(new TableRow.LayoutParams(-1, -2));

          rowPag2.setGravity(17);

          txtCont = new TextView(getActivity());
          // One contacts query per record, run while the view is built.
          txtCont.setText(lookupContactName(phoneNumber));
          txtCont.setTextSize(12.0F);
          txtCont.setPadding(4, 0, 4, 2);
          txtCont.setLayoutParams(new TableRow.LayoutParams(-1, -2));
          rowPag2.setOnClickListener(new OutboundNameDialListener(this, phoneNumber));
          rowPag2.addView(txtCont);

          txtCont = new TextView(getActivity());
          txtCont.setText(tableCell);
          txtCont.setTextSize(12.0F);
          txtCont.setPadding(4, 0, 4, 2);
          txtCont.setLayoutParams(new TableRow.LayoutParams(-1, -2));
          rowPag2.addView(txtCont);

          tabPag.addView(rowPag2, new TableLayout.LayoutParams(-1, -2));

          // Column 0 stretches to take the remaining width.
          tabPag.setColumnStretchable(0, true);

          TableRow rowPag3 = new TableRow(getActivity());
          rowPag3.setLayoutParams(new TableRow.LayoutParams(-1, -2));

          rowPag3.setGravity(17);

          ImageView img = new ImageView(getActivity());
          img.setPadding(0, 2, 0, 2);

          img.setImageResource(R.drawable.divider_horizontal);
          img.setLayoutParams(new TableRow.LayoutParams(-1, -2));
          rowPag3.addView(img);

          tabPag.addView(rowPag3, new TableLayout.LayoutParams(-1, -2));

          tabPag.setColumnStretchable(0, true);
        }
      } else {
        // Empty branch: a single full-size bold message row, padded 50 pixels from the top.
        rowPag = new TableRow(getActivity());
        rowPag.setLayoutParams(new TableRow.LayoutParams(-1, -1));

        rowPag.setGravity(17);

        txtCont = new TextView(getActivity());
        txtCont.setText(getText(R.string.no_call_history));
        txtCont.setTextColor(-1);
        txtCont.setTextSize(16.0F);
        txtCont.setTypeface(Typeface.DEFAULT_BOLD);
        txtCont.setLayoutParams(new TableRow.LayoutParams(-1, -1));

        txtCont.setPadding(0, 50, 0, 0);
        rowPag.addView(txtCont);

        tabPag.addView(rowPag, new TableLayout.LayoutParams(-1, -1));

        TextView txtClick = (TextView)view.findViewById(R.id.txt_call_click_instructions);
        // the instructions are hidden when the list is empty
        txtClick.setVisibility(View.GONE);

        delBut.setVisibility(View.GONE);
      }
    }
    catch (Exception e)
    {
    }

    return view;
  }
}
