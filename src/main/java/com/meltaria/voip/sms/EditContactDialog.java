/*
 * Shows a title-less dialog for renaming an existing SMS contact, prefilled from the "edctcname"
 * and "edctcphone" default preferences. The name goes into an editable field, but the number goes
 * into a plain TextView, because SaveEditContactListener reads it back as the key of the row to
 * update. Cancel only dismisses, through CancelEditContactListener.
 */
package com.meltaria.voip.sms;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.DatabaseSync;

public final class EditContactDialog extends Dialog {
    static final String smsContactsUri =
	"content://com.meltaria.voip.toolbox.databasecprovider/smscontacts";
    Context context;
    /**
     * Stays null here; SaveEditContactListener assigns it at the start of its click, before using
     * it.
     */
    DatabaseSync dbHelper;
    
	public EditContactDialog(final Context context) {
        super(context);
        this.context = context;
        // Must run before any content is set, which is why it sits in the constructor rather than
        // in onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	   public final void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.sms_editctc);

	      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	      String contactName = sharedPreferences.getString("edctcname", "");
	      String contactNumber = sharedPreferences.getString("edctcphone", "");

	      Button buttonSave = (Button)this.findViewById(R.id.butsave);
	      buttonSave.setOnClickListener(new SaveEditContactListener(this));

	      Button buttonCancel = (Button)this.findViewById(R.id.butcancel);
	      buttonCancel.setOnClickListener(new CancelEditContactListener(this));

	      EditText contactNameView       = (EditText)this.findViewById(R.id.etx_name);
	      TextView contactNumberView = (TextView)this.findViewById(R.id.tex_phone);

	      contactNumberView.setText(contactNumber);
	      contactNameView.setText(contactName);
	}
}
