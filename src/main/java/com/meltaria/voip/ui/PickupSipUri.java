/*
 * Lets the user type a SIP URI and returns it to the caller as an activity result. OK returns
 * RESULT_OK with the callee in EXTRA_PHONE_NUMBER and the account id in "id", plus all extras from
 * the launching intent. Cancel, or an empty value, returns RESULT_CANCELED. The text field's
 * editor action is wired to PickupUriEditorActionListener.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.widgets.EditSipUri;

public class PickupSipUri extends Activity implements View.OnClickListener {
    private EditSipUri sipUriField;
    private Button okButton;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.pickup_uri);
        
        okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        
        Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        

        sipUriField = (EditSipUri) findViewById(R.id.sip_uri);
        
        TextView sipUriFieldTextField = sipUriField.getTextField();
  
        sipUriFieldTextField.setOnEditorActionListener( new PickupUriEditorActionListener(this));

        // Hides the widget's external-account options, so only what getValue resolves is returned.
        sipUriField.setShowExternals(false);
    }
    

    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.ok:
            submitSipUri();
            break;

        case R.id.cancel:
            setResult(RESULT_CANCELED);
            finish();
            break;
        }
    }
    
    /**
     * A null value from getValue means there is nothing to call, so the caller gets
     * RESULT_CANCELED. The caller's extras are copied first, so the callee and "id" entries
     * overwrite any keys with the same names.
     */
    final void submitSipUri() {
        Intent result = new Intent();
        
        EditSipUri.ToCall toCall = sipUriField.getValue();
        
        if (toCall != null) {
            
            Intent i = getIntent();
            if (i != null) {
                Bundle e = i.getExtras();
                
                if (e != null) {
                    result.putExtras(e);
                }
            }
            
            result.putExtra(Intent.EXTRA_PHONE_NUMBER, toCall.getCallee());
            result.putExtra("id", toCall.getAccountId());
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();        
    }
}
