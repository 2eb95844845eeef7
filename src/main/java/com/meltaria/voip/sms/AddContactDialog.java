/*
 * Shows a title-less dialog for adding an SMS contact, prefilling the name and number fields from
 * the "edctcname" and "edctcphone" default preferences, which are empty when absent.
 * SaveContactClickListener validates and stores the entry, and CancelAddContactListener only
 * dismisses the dialog. The save listener reads both content URIs declared here, and it assigns
 * dbHelper.
 */
package com.meltaria.voip.sms;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.DatabaseSync;

public final class AddContactDialog extends Dialog {
    static final String smsContactsUri =
	"content://com.meltaria.voip.toolbox.databasecprovider/smscontacts";
    static final String countryAreaCodeUri =
	"content://com.meltaria.voip.toolbox.databasecprovider/countryareacode";
    Context context;
    /**
     * Stays null in this class; SaveContactClickListener creates it at the start of each save
     * click, before anything reads it.
     */
    DatabaseSync dbHelper;
    
	public AddContactDialog(final Context context) {
        super(context);
        this.context = context;
        // Window features must be requested before content is set, so this runs in the
        // constructor, ahead of setContentView in onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	   public final void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.sms_addctc);
	      
	      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	      String contactName = sharedPreferences.getString("edctcname", "");
	      String contactNo = sharedPreferences.getString("edctcphone", "");
	   		      
	      Button buttonSave = (Button)this.findViewById(R.id.butsave);
	      buttonSave.setOnClickListener(new SaveContactClickListener(this));
	      
	      Button buttonCancel = (Button)this.findViewById(R.id.butcancel);
	      buttonCancel.setOnClickListener(new CancelAddContactListener(this));
	      
	      TextView errorMsgView = (TextView)this.findViewById(R.id.tex_msg);
	      // The error line starts hidden; the save listener shows it when the number fails
	      // validation or the contact is marked deleted.
	      errorMsgView.setVisibility(View.GONE);
	      
	      EditText contactNameView = (EditText)this.findViewById(R.id.etx_name);
	      EditText contactNoView = (EditText)this.findViewById(R.id.etx_phone);
	      
	      contactNameView.setText(contactName);
	      contactNoView.setText(contactNo);
	}
}
