/*
 * Validates the nickname and password on LoginPrepo when the register button is clicked and starts
 * RegisterTask only if both pass. The outcome is passed through two boolean fields on prepo:
 * showEmail false marks the login as the bad field, and showNickName false marks the password.
 * These flags decide which field turns red and takes focus. The email is only looked at after both
 * checks pass. The click also sets pendingText and pendingHint on prepo, which RegisterTask reads
 * together with nickName and countryCode.
 */
package com.meltaria.voip.ui;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.InputValidator;
import com.meltaria.voip.utils.AppLog;

final class RegisterClickListener implements View.OnClickListener {
    final LoginPrepo prepo;
    private final TextView lblMessage;
    final Button butNext;

    RegisterClickListener(final LoginPrepo newPrepo, final TextView lblMessage2, final Button newButNext) {
        this.prepo = newPrepo;
        this.lblMessage = lblMessage2;
        this.butNext = newButNext;
    }

    @Override
    public final void onClick(final View v) {
        AppLog.debug(LoginPrepo.TAG, "onClick()");
        new InputValidator();
        // assume login and password are valid until checked
        prepo.showEmail = true;
        prepo.showNickName = true;
        prepo.loginField.setTextColor(0xff000000);
        prepo.passwordField.setTextColor(0xff000000);
        // pendingText carries the password to RegisterTask and to the saved preferences. nickName
        // is taken as already set on prepo, not read from loginField here.
        prepo.pendingText = prepo.passwordField.getText().toString();
        // check if nick and psw are the same
        String tmpPSW = prepo.nickName + prepo.pendingText;
        AppLog.debug(LoginPrepo.TAG, "user+psw length: " + tmpPSW.length());

        // if both fields are filled
        if ((prepo.nickName.length() * prepo.pendingText.length()) > 0) {
            // if invalid caract
            if (!InputValidator.isValidInput(tmpPSW)
                    || (prepo.nickName.length() < 4)
                    || (prepo.pendingText.length() < 4)) {
                // identify the source of the error
                if (InputValidator.isValidInput(prepo.nickName)
                        && (prepo.nickName.length() >= 4)) {
                    // The nickname passes on its own, so the fault lies with the password. In the
                    // other branch the login is blamed, even when the password is bad too.
                    prepo.showNickName = false;
                    AppLog.debug(LoginPrepo.TAG, "invalid psw");
                } else {
                    prepo.showEmail = false;
                    AppLog.debug(LoginPrepo.TAG, "invalid login");
                }
            } else {
                // if names are the same
                if (prepo.nickName.equals(prepo.pendingText)) {
                    // A password equal to the nickname counts as a password error.
                    prepo.showNickName = false;
                    AppLog.debug(LoginPrepo.TAG, "username and psw are the same");
                }
                // else everything is ok
                else {
                    prepo.showEmail = true;
                    prepo.showNickName = true;
                    prepo.loginField.setTextColor(0xff000000);
                    prepo.passwordField.setTextColor(0xff000000);
                }
            }
        } else {
            // Reached when at least one field is empty, and a short nickname is blamed first. For
            // example, "bob" with an empty password flags the login, while "alice" with an empty
            // password flags the password.
            if (prepo.nickName.length() < 4) {
                prepo.showEmail = false;
                AppLog.debug(LoginPrepo.TAG, "login length < 4");
            } else {
                prepo.showNickName = false;
                AppLog.debug(LoginPrepo.TAG, "psw length < 4");
            }
        }

        // if the login is invalid
        if (!prepo.showEmail) {
            // The login error is checked first: red label, red text and focus point at the login
            // field, and a toast repeats the warning.
            lblMessage.setVisibility(View.VISIBLE);
            lblMessage.setText(prepo.getResources().getString(R.string.choosenick).toString());
            lblMessage.setTextColor(0xffff0000);
            prepo.loginField.requestFocus();
            prepo.loginField.setTextColor(0xffff0000);
            Toast.makeText(prepo.context, prepo.getString(R.string.w_common_username), Toast.LENGTH_LONG).show();
        }
        // if the password is invalid
        else if (!prepo.showNickName) {
            lblMessage.setVisibility(View.VISIBLE);
            lblMessage.setText(prepo.getResources().getString(R.string.choosepwd).toString());
            lblMessage.setTextColor(0xffff0000);
            prepo.passwordField.requestFocus();
            prepo.passwordField.setTextColor(0xffff0000);
            Toast.makeText(prepo.context, prepo.getString(R.string.w_common_password), Toast.LENGTH_LONG).show();
        }
        // else try to register the account
        else {
            // before trying to register get the email address
            prepo.pendingHint = prepo.emailField.getText().toString();
            // An empty email is allowed and sent empty. A non-empty malformed one is replaced by
            // prepo.email rather than stopping registration.
            if (!prepo.pendingHint.equals("") && !InputValidator.isValidEmail(prepo.pendingHint)) {
                AppLog.debug(LoginPrepo.TAG, "invalid email");
                prepo.pendingHint = prepo.email;
            }
            // hide the register button
            butNext.setVisibility(View.INVISIBLE);
            // display a progress dialog while the registration runs
            prepo.progressDialog = ProgressDialog.show(prepo.context,
                    prepo.getResources().getString(R.string.app_name),
                    prepo.getResources().getString(R.string.acct_registering), true, false);
            // call the register task
            RegisterTask loginTask = new RegisterTask(this);
            // The task takes no parameters and reads everything from prepo through this listener,
            // so pendingText and pendingHint must be set before execute.
            loginTask.execute(new String[0]);
        }
    }
}
