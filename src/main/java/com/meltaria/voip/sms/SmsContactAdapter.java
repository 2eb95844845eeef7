/*
 * List adapter that renders each SmsParams contact as a row. Each row shows text1 as the name and
 * text2 as the number. A new-message icon is shown only when text4 is "1". Tapping the icon opens
 * the chat through SmsContactClickListener. Rows are recycled with an SmsContactViewHolder stored
 * in the row tag.
 */
package com.meltaria.voip.sms;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltaria.voip.R;

import java.util.ArrayList;

/**
 * This is for contacts row listview
 * 
 */
public final class SmsContactAdapter extends ArrayAdapter
{
  /**
   * The constructor sets this to the list passed to the base adapter. getView indexes it by
   * position.
   */
  ArrayList      items = new ArrayList();
  int            rowLayout      = R.layout.sms_contact;
  /**
   * This must be an Activity, because getView casts it to get a layout inflater.
   */
  Context context;

  public SmsContactAdapter(Context incontext, ArrayList items) {
    super(incontext, R.layout.sms_contact, items);
    this.context = incontext;
    this.items   = items;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    SmsContactViewHolder holder = null;
    View row              = convertView;
    // Child views are looked up only for a newly inflated row. Recycled rows take the cached
    // holder from their tag.
    if (row == null) {
      LayoutInflater inflater = ((Activity) context).getLayoutInflater();
      row                     = inflater.inflate(rowLayout, parent, false);
      holder                  = new SmsContactViewHolder();
      holder.nameView         = (TextView) row.findViewById(R.id.pseudo);
      holder.phoneView        = (TextView) row.findViewById(R.id.phoneno);
      holder.newMsgIcon       = (ImageView)row.findViewById(R.id.img_newmsg);
      row.setTag(holder);
    }
    else {
      holder = (SmsContactViewHolder) row.getTag();
    }
    SmsParams contacts = (SmsParams) items.get(position);
    holder.nameView.setText(contacts.text1);
    holder.phoneView.setText(contacts.text2);
    // A new listener is attached on every bind, so a recycled row opens the contact it currently
    // shows.
    holder.newMsgIcon.setOnClickListener(new SmsContactClickListener(this, contacts));
    // Both branches set visibility, because a recycled row keeps the icon state of its previous
    // contact.
    if(!contacts.text4.equals("1")) {
      holder.newMsgIcon.setVisibility(View.GONE);
    }
    else {
      holder.newMsgIcon.setVisibility(View.VISIBLE);
    }
    return row;
  }
 
  
}
