/*
 * Validates the registration form on submit and starts LoginTask when the form passes. The verdict
 * goes into two Register flags that are reset on each click: passwordEnabled false marks a bad
 * username, loginEnabled false marks a bad password, and the username case is reported first. On
 * success the listener copies the field texts into Register's loginText, passwordText and
 * emailText, hides the submit button and opens a progress dialog. LoginTask reads all of these and
 * undoes the UI changes in onPostExecute.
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

final class RegisterClickListener3 implements View.OnClickListener
{
	final Register register;
	/**
	 * The inline hint is changed only when validation fails.
	 */
	private final TextView infoView;
	/**
	 * This button stays hidden while LoginTask runs, and LoginTask shows it again unless the login
	 * succeeded.
	 */
	final Button    submitButton;

    RegisterClickListener3(Register register, TextView infoTextView, Button submitbutton) {
        this.register = register;
        this.infoView = infoTextView;
        this.submitButton = submitbutton;
    } // end constructor

    /***
     * 
     *  Local tasks to perform on click
     *  - validate input parameter before pushing further to the API:
     *      - username content and length
     *      - password content and length
     *      - email format if filled
     *  - launch task for login to the API
     * 
     ***/
    @Override
    public final void onClick(View view) {
    	AppLog.debug(register.logTag, "onClick()");
    	
    	InputValidator validator = new InputValidator();
    	
        // Both flags and both text colors are reset on each click, so an earlier failure does not
        // carry over.
        register.passwordEnabled = true;
        register.loginEnabled = true;
        register.loginField.setTextColor(Color.BLACK);
        register.passwordField.setTextColor(Color.BLACK);
        // password holds the login field's text and pswdTest holds the password field's text.
        // loginPass joins them so that one isValidInput call checks both.
        String password = register.loginField.getText().toString();
        String pswdTest = register.passwordField.getText().toString();
        String loginPass = password + pswdTest;
        // The login text goes to the debug log, but the password text does not.
        AppLog.debug(Register.logTag, "user: " + password);
        /***
         * 1) Validate content length of both fields
         */
        int loginLen = password.length();
        int passLen = pswdTest.length();
        // A product above zero means both fields are non-empty.
        if ((loginLen * passLen) > 0) {
        	/***
        	 * 1.1) Validate content if length sufficient for both
        	 */
        	if (validator.isValidInput(loginPass)==true && loginLen >= 4 && passLen >= 4) {
        		// Both fields pass: the content is valid and each is at least 4 characters long,
        		// so the flags keep their reset values.
        		register.passwordEnabled = true;
        		register.loginEnabled = true;
        		register.loginField.setTextColor(Color.BLACK);
        		register.passwordField.setTextColor(Color.BLACK); 
        	}
        	else
        	{
        		/***
        		 * 1.2) Valid username, so the password is invalid
        		 */
        		if( validator.isValidInput(password)==true && loginLen >= 4 ) {
        			// The login passes on its own, so the password is blamed. For example, login
        			// "alice" with password "ab" fails the joint check and lands here.
        			register.loginEnabled = false;
        			AppLog.debug(Register.logTag, "invalid psw");
        		}
        		else
        		{
        			/***
        			 * 1.3) Invalid username format
        			 */
        			register.passwordEnabled = false;
        			// All other cases blame the username. For example, login "bob" with password
        			// "secret" ends here, because the login is shorter than 4.
        			AppLog.debug(Register.logTag, "invalid login");
        		}
        	}
        }
        else
        {
        	/***
        	 * 2) Validate length of username and password
        	 */
        	if( loginLen < 4 )
        	{
        		// At least one field is empty. A short or empty login is reported first, so two
        		// empty fields give the username alert.
        		register.passwordEnabled = false;
        		AppLog.debug(Register.logTag, "login length < 4");
        	}
        	else
        	{
        		// Here the login has at least 4 characters, so the empty field must be the
        		// password.
        		register.loginEnabled = false;
        		AppLog.debug(Register.logTag, "psw length < 4");
        	}
        }
        
        /***
         * 3) Raise an alert if one of the input fields is set to be invalid
         */
        if(!register.passwordEnabled) {
            // Username alert: the choosenick hint, red login text and a long toast, with focus
            // moved to the login field.
            this.infoView.setVisibility(View.VISIBLE);
            this.infoView.setText(register.getResources().getString(R.string.choosenick).toString());
            this.infoView.setTextColor(Color.RED);
            register.loginField.requestFocus();
            register.loginField.setTextColor(Color.RED);
            Toast.makeText(register.context, register.getString(R.string.w_common_username), Toast.LENGTH_LONG).show();
        }
        else if(!register.loginEnabled) {
            // Password alert, reached only when the username passed.
            this.infoView.setVisibility(View.VISIBLE);
            this.infoView.setText(register.getResources().getString(R.string.choosepwd).toString());
            this.infoView.setTextColor(Color.RED);
            register.passwordField.requestFocus();
            register.passwordField.setTextColor(Color.RED);
            Toast.makeText(register.context, register.getString(R.string.w_common_password), Toast.LENGTH_LONG).show();
        }
        else {
        	String email = register.emailField.getText().toString();
        	// An invalid email does not stop the submit. It is dropped and sent as empty.
        	if(!email.equals("") && validator.isValidEmail(email)==false)
        	{
        		AppLog.debug(Register.logTag, "invalid email");
        		email = "";
        	}
        	// These Register fields must be set before execute, because LoginTask reads them on
        	// its worker thread.
        	register.loginText = register.loginField.getText().toString();
            register.passwordText = register.passwordField.getText().toString();
            register.emailText = email;
            this.submitButton.setVisibility(View.INVISIBLE);
            // The dialog is indeterminate and not cancelable, so the user waits until LoginTask
            // dismisses it.
            register.progressDialog = ProgressDialog.show(register.context, register.getResources().getString(R.string.app_name), register.getResources().getString(R.string.acct_registering), true, false);
            // LoginTask.doInBackground ignores the empty array passed here.
            new LoginTask(this).execute(new String[0]);
        }
    }
}
