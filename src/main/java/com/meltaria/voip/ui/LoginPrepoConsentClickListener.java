/*
 * Shows a cancelable warning dialog with the e-mail consent text on the LoginPrepo screen. Its
 * single OK button is a ConsentDialogOkListener, which gets this listener as its parent.
 */
package com.meltaria.voip.ui;

import android.app.AlertDialog;
import android.view.View;

import com.meltaria.voip.R;

/**
 * Holds only the screen reference; a new dialog is built on every click.
 */
final class LoginPrepoConsentClickListener implements View.OnClickListener
{

    LoginPrepoConsentClickListener(final LoginPrepo loginPrepo)
    {
        this.loginPrepo = loginPrepo;
    }

    @Override
    public final void onClick(View v)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(loginPrepo.context);
        dialogBuilder.setTitle(loginPrepo.getResources().getString(R.string.warning));
        dialogBuilder.setMessage(loginPrepo.getResources()
                .getString(R.string.email_consent));
        dialogBuilder.setIcon(0);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setNeutralButton(android.R.string.ok, new ConsentDialogOkListener(this));
        dialogBuilder.show();
    }

    final LoginPrepo loginPrepo;
}
