/*
 * Shows a warning dialog with the email consent text when its view is clicked. It uses the
 * Register activity's context and resources.
 */
package com.meltaria.voip.ui;

import android.app.AlertDialog;
import android.view.View;

import com.meltaria.voip.R;

final class EmailConsentClickListener implements View.OnClickListener
{
    final Register register;
    
    EmailConsentClickListener(Register register) {
        super();
        this.register = register;
        return;
    }
    
    public final void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.register.context);
        builder.setTitle(this.register.getResources().getString(R.string.warning));
        builder.setMessage(this.register.getResources().getString(R.string.email_consent));
        builder.setIcon(0);
        builder.setCancelable(true);
        // Pressing OK runs EmailConsentDialogListener, which returns at once. The dialog closes on
        // the press, and the back key can also cancel it.
        builder.setNeutralButton(android.R.string.ok, new EmailConsentDialogListener(this));
        builder.show();
        return;
    }
}
