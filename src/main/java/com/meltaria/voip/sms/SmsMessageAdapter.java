/*
 * Renders chat messages. Each ChatMessage row shows either bubble A or bubble B and hides the
 * other, along with a label holding the sender and the formatted time. An empty sender selects
 * bubble A with the self label on the left. Any other sender selects bubble B with the sender name
 * on the right. Rows are recycled through an SmsMessageViewHolder stored in the row tag.
 */
package com.meltaria.voip.sms;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meltaria.voip.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * This is used for chat sms message listview
 * 
 */
public final class SmsMessageAdapter extends ArrayAdapter
{
  /**
   * The constructor sets this to the list passed to the base adapter. getView indexes it by
   * position.
   */
  ArrayList items    = new ArrayList();
  int rowLayout      = R.layout.sms_msg_row;
  /**
   * This must be an Activity, because getView casts it to get a layout inflater.
   */
  Context context;
 
  public SmsMessageAdapter(Context incontext, ArrayList items) {
    super(incontext, R.layout.sms_msg_row, items);
    this.context = incontext;
    this.items   = items;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    SmsMessageViewHolder holder = null;
    View row = convertView;
    // Inflation and view lookups happen only for new rows. Recycled rows reuse the holder from
    // their tag.
    if (row == null) {
      LayoutInflater inflater = ((Activity) context).getLayoutInflater();
      row = inflater.inflate(rowLayout, parent, false);
      holder = new SmsMessageViewHolder();
      holder.leftView = (TextView) row.findViewById(R.id.chatrowleft);
      holder.rightView = (TextView) row.findViewById(R.id.chatrowright);
      holder.msgViewA  = (TextView) row.findViewById(R.id.chatrowmsg_a);
      holder.msgViewB  = (TextView) row.findViewById(R.id.chatrowmsg_b);
      row.setTag(holder);
    } 
    else {
      holder = (SmsMessageViewHolder) row.getTag();
    }
    
    ChatMessage message = (ChatMessage) items.get(position);
    String msgtime = "";
    try {
      String tmpdefaultzone = Calendar.getInstance().getTimeZone().
               getDisplayName(false, TimeZone.SHORT);
      tmpdefaultzone = tmpdefaultzone.toUpperCase();
      // The timestamp is text holding seconds since the epoch. It is trimmed, parsed and
      // multiplied by 1000 for Date, so "1000" becomes 1000000 ms.
      Date msgDate = new Date(Long.parseLong(message.timestamp.trim()) * 1000L);
      SimpleDateFormat timeFormatter = new SimpleDateFormat("dd MMM h:mm a");
      TimeZone tz = new SimpleTimeZone(0, tmpdefaultzone);
      timeFormatter.setCalendar(Calendar.getInstance(tz));
      // The displayed text comes from android.text.format.DateFormat with the pattern "dd MMM h:mm
      // a". That gives the day, the short month, and 12-hour time with an AM/PM marker.
      msgtime = DateFormat.format("dd MMM h:mm a", msgDate).toString();
    } catch (Exception e) {}
    // An empty sender string marks a message from this user.
    if(message.sender.equals("")) {
      // Both bubbles' visibility is set on every bind, because a recycled row may have shown the
      // other kind of message.
      holder.msgViewA.setVisibility(View.VISIBLE);
      holder.msgViewB.setVisibility(View.GONE);
      holder.msgViewA.setText(message.text);
      holder.leftView.setText(context.getString(R.string.messagelist_sender_self) + " " + msgtime);
      // The opposite label is cleared so that no text remains from the message this row showed
      // before.
      holder.rightView.setText("");
      holder.msgViewA.setBackgroundResource(R.drawable.btn_lightred);
      holder.msgViewA.setGravity(Gravity.LEFT);
      holder.msgViewA.setSoundEffectsEnabled(true);
    }
    else {
      holder.msgViewB.setVisibility(View.VISIBLE);
      holder.msgViewA.setVisibility(View.GONE);
      holder.msgViewB.setText(message.text);
      holder.rightView.setText(message.senderName+" "+msgtime);
      holder.leftView.setText("");
      holder.msgViewB.setBackgroundResource(R.drawable.btn_lightblue);
      holder.msgViewB.setGravity(Gravity.LEFT);
    }
    return row;
  }
}
