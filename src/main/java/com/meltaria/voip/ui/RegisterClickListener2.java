/*
 * Validates the registration form and starts RegisterTask2 when the form passes. The result goes
 * into two flags on Register with inverted-looking names: passwordEnabled false marks a bad
 * username, and loginEnabled false marks a bad password. Both flags are reset to true on each
 * click before the checks run. If the form passes, the entered values are stored on Register, the
 * button is hidden, a progress dialog is shown, and the task is started.
 */
package com.meltaria.voip.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.InputValidator;
import com.meltaria.voip.utils.AppLog;

final class RegisterClickListener2 implements View.OnClickListener
{
	RegisterClickListener2(final Register register, final TextView hintView, final Button registerButton)
	{
        this.register = register;
        this.hintView = hintView;
        this.registerButton = registerButton;
	}

    @Override
    public final void onClick(View v)
    {
        AppLog.debug(Register.logTag, "onClick()");
        InputValidator iv = new InputValidator();
        register.passwordEnabled = true;
        register.loginEnabled = true;
        register.loginField.setTextColor(Color.BLACK);
        register.passwordField.setTextColor(Color.BLACK);

        String username = register.loginField.getText().toString();
        String password = register.passwordField.getText().toString();
        String usernamePassword = (new StringBuilder(username)).append(password).toString();
        AppLog.debug(Register.logTag, (new StringBuilder("user: ")).append(username).toString());

        // Username and password validation
        if (username.length() * password.length() > 0)
        {
			// Both must be at least four characters, and their concatenation must pass
			// InputValidator.isValidInput.
			if (iv.isValidInput(usernamePassword) && username.length() >= 4 && password.length() >= 4) 
			{
                // Both have been entered: we also need to make sure that they differ
                if (username.equals(password))
                {
                    // A password equal to the username is reported as a password error; for
                    // example, "alice"/"alice" sets loginEnabled false.
                    register.loginEnabled = false;
                    AppLog.debug(Register.logTag, "username and psw are the same");
                }
                else
                {
                    register.passwordEnabled = true;
                    register.loginEnabled = true;
                    register.loginField.setTextColor(Color.BLACK);
                    register.passwordField.setTextColor(Color.BLACK);
                }
            }
			else if (iv.isValidInput(username) && username.length() >= 4)
			{
                register.loginEnabled = false;
                AppLog.debug(Register.logTag, "invalid psw");
            }
			else
			{
                // Otherwise the username is blamed, even when the password is also bad, so only
                // one error is shown at a time.
                register.passwordEnabled = false;
                AppLog.debug(Register.logTag, "invalid login");
            }
        }
        else
        {
        	// With an empty field, a username shorter than four blames the username; for example,
        	// "" with any password. A valid-length username with an empty password blames the
        	// password instead.
        	if (username.length() < 4)
        	{
        		register.passwordEnabled = false;
                AppLog.debug(Register.logTag, "login length < 4");
        	}
        	else
        	{
        		register.loginEnabled = false;
                AppLog.debug(Register.logTag, "psw length < 4");
        	}
        }
        
        // Notify the user that the nickname is invalid
        if (!register.passwordEnabled)
        {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(register.getResources().getString(R.string.choosenick).toString());
            hintView.setTextColor(Color.RED);
            register.loginField.requestFocus();
            register.loginField.setTextColor(Color.RED);
            Toast.makeText(register.context, register.getString(R.string.w_common_username), Toast.LENGTH_LONG).show();
        }
        // Notify the user that the password is invalid
        else if (!register.loginEnabled)
        {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(register.getResources().getString(R.string.choosepwd).toString());
            hintView.setTextColor(Color.RED);
            register.passwordField.requestFocus();
            register.passwordField.setTextColor(Color.RED);
            Toast.makeText(register.context, register.getString(R.string.w_common_password), Toast.LENGTH_LONG).show();
        }
        else
        {
			// Drop an invalid e-mail address
            String email = register.emailField.getText().toString();
			// An empty e-mail is allowed; a non-empty invalid one is replaced with "", so
			// registration goes ahead without it rather than failing.
			if (!email.equals("") && !iv.isValidEmail(email))
			{
				AppLog.debug(Register.logTag, "invalid email");
				email = "";
			}
            register.loginText = register.loginField.getText().toString();
            register.passwordText = register.passwordField.getText().toString();
            register.emailText = email;
			// Hiding the button and showing a non-cancelable progress dialog prevents a second
			// submission while RegisterTask2 runs.
			registerButton.setVisibility(View.INVISIBLE);
            register.progressDialog = ProgressDialog.show(register.context, 
            		register.getResources().getString(R.string.app_name), 
            		register.getResources().getString(R.string.acct_registering), true, false);
            (new RegisterTask2(this)).execute(new String[0]);
        }
    }
    
	final Register register;
	private final TextView hintView;
	final Button registerButton;
}
