/*
 * Shows a dialog with name and phone fields. Its save button is handled by
 * SaveContactClickListener2 and its cancel button by CancelClickListener. Both listeners read the
 * context, the dbHelper and the two content URIs kept on this class.
 */
package com.meltaria.voip.sms;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.DatabaseSync;

/**
 * This is dialog for save contact from contact list
 * 
 */
public final class AddContactDialog2 extends Dialog {
  /**
   * This is the context the dialog was created with. The save listener uses it for content
   * resolver calls and to start the contact list.
   */
  Context context;
  DatabaseSync dbHelper;
  static final String contactsUri = "content://com.meltaria.voip.toolbox.databasecprovider/smscontacts";
  static final String areaCodeUri = "content://com.meltaria.voip.toolbox.databasecprovider/countryareacode";

  public AddContactDialog2(Context incontext) {
    super(incontext);
    this.context = incontext;
    // Android only accepts window feature requests before the content view is set, and onCreate
    // sets it later.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }
  
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    this.setContentView(R.layout.sms_addctc);
    ((Button) this.findViewById(R.id.butsave)).setOnClickListener(new SaveContactClickListener2(this));
    ((Button) this.findViewById(R.id.butcancel)).setOnClickListener(new CancelClickListener(this));
    TextView msgView = (TextView) this.findViewById(R.id.tex_msg);
    // The error line stays hidden until the save listener rejects a number.
    msgView.setVisibility(View.GONE);
  }
}
