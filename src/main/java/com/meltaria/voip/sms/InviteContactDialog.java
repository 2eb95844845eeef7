/*
 * Shows a title-less dialog that composes a free invite SMS to one contact and previews its length
 * against a character limit. onCreate fills the greeting field with the contact name and the
 * signature with the stored username, then builds the invite text from string resources. It also
 * shows a count/limit line and an error when the message is too long. SendInviteClickListener
 * repeats this check on send and uses charCounter and progressDialog from this class.
 */
package com.meltaria.voip.sms;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.DatabaseSync;

public final class InviteContactDialog extends Dialog {
	/**
	 * SendInviteClickListener shares these limits: 70 applies when the composed message has any
	 * non-ASCII character, and 160 when it is all ASCII.
	 */
	static int maxUnicodeLength = 70;
	static int maxAsciiLength = 160;
	Context context;
	/**
	 * Null until SendInviteClickListener shows it when a send starts; SendInviteTask dismisses it
	 * in onPostExecute.
	 */
	ProgressDialog progressDialog = null;
    DatabaseSync dbHelper;
	TextView charCounter;

	public InviteContactDialog(final Context context) {
        super(context);
        this.context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}   
	
	@Override
	   public final void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.sms_invitectc);

	      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	      String contactName = sharedPreferences.getString("invctcname", "");
	      String contactNo  = sharedPreferences.getString("invctcphone", "");
	      String hiMsg       = sharedPreferences.getString("username", "");

	      Button buttonSave = (Button)this.findViewById(R.id.butsend);
	      buttonSave.setOnClickListener(new SendInviteClickListener(this));

	      Button buttonCancel = (Button)this.findViewById(R.id.butcancel);
	      buttonCancel.setOnClickListener(new CancelInviteListener(this));

	      charCounter = (TextView)this.findViewById(R.id.tex_charct);

	      TextView contactNameView = (TextView)this.findViewById(R.id.tex_phone);
	      TextView messageView     = (TextView)this.findViewById(R.id.tex_message);
	      EditText hiView          = (EditText)this.findViewById(R.id.etx_hello);
	      EditText signatureView   = (EditText)this.findViewById(R.id.etx_signature);

	      // The view with id tex_phone shows the free_invite label, a newline and the number; it
	      // is not an editable field.
	      contactNameView.setText(new StringBuilder(this.context.getString(R.string.free_invite)).append("\n").append(contactNo).toString());
	      hiView.setText(contactName);
	      signatureView.setText(hiMsg);

	        String firstName = hiView.getText().toString();
	        String signature = signatureView.getText().toString();
	        String invmsg    = this.context.getString(R.string.invite_msg_x, this.context.getResources().getString(R.string.app_name), "http://www.voip-app.example");
	        // \A and \z anchor the whole string, so a single non-ASCII character selects the
	        // smaller limit. Example: an ASCII template of 150 characters exceeds 160 - 15 = 145
	        // and is replaced by the short form; a non-ASCII template is replaced when it exceeds
	        // 55.
	        if (invmsg.matches("\\A\\p{ASCII}*\\z")) {
		    if (invmsg.length()>(maxAsciiLength-15)) {
			invmsg = this.context.getString(R.string.invshort_msg_x);
	    	    }
		} else {
		    if (invmsg.length()>(maxUnicodeLength-15)) {
			invmsg = this.context.getString(R.string.invshort_msg_x);
	    	    }
		}
	        // The sent text joins greeting, template and signature with no separators, so the
	        // counter measures this whole string even though only the template is displayed.
	        String msg = new StringBuilder(firstName).append(invmsg).append(signature).toString();
	        messageView.setText(invmsg);
		final int smsLen   = msg.length();
	        int maxLenInt = maxUnicodeLength;
	        if (msg.matches("\\A\\p{ASCII}*\\z")) {
		    maxLenInt = maxAsciiLength;
		}
	        String errorMsg    = this.context.getString(R.string.plz_do_not_exceed_x, maxLenInt);

	        TextView errorMsgView =(TextView )this.findViewById(R.id.tex_errormsg);
	        // Example: greeting "Ann", a 120-character ASCII template and signature "Bob" show
	        // "126/160" in white; if any part has a non-ASCII letter, the line shows "126/70" in
	        // red and the error appears.
	        charCounter.setText(new StringBuilder(Integer.toString(smsLen)).append("/").append(Integer.toString(maxLenInt)).toString());
	        if (smsLen>maxLenInt) {
	            charCounter.setTextColor(Color.RED);
	    		errorMsgView.setTextColor(Color.RED);
    	        errorMsgView.setVisibility(View.VISIBLE);
    	        errorMsgView.setText(errorMsg);
	        } else {
	            charCounter.setTextColor(Color.WHITE);
	    		errorMsgView.setVisibility(View.GONE);
	        }
	}
	

}
