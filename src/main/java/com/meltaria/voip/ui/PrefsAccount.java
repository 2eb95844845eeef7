/*
 * Shows the account preference screen and records whether the saved username and password are
 * empty, treating null and spaces-only values as empty. Clicking the "customPref" item reads the
 * current username and password with all spaces removed. newCredentials then commits an
 * "info_just_changed" flag and passes both values to Credentials, and the click returns the user
 * to SipHome. A change on that same item recomputes the empty flags and refuses to store the new
 * value.
 */
package com.meltaria.voip.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.Credentials;
import com.meltaria.voip.toolbox.TLog;

/***
 * Shows a screen to let the user set his account info.
 * 
 */
public class PrefsAccount extends PreferenceActivity {
  private static final String LOGTAG = "PrefsAccount";
  private Boolean usernameWasEmpty, passwordWasEmpty;

  Context thiscontext = this;

  EditTextPreference edi_username;
  EditTextPreference edi_password;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TLog.v(LOGTAG, "onCreate()");
    addPreferencesFromResource(R.xml.preferences_account);

    // These keys must exist in preferences_account; if either is missing, findPreference returns
    // null and the getText calls below throw.
    this.edi_username = (EditTextPreference) this.findPreference("username");
    this.edi_password = (EditTextPreference) this.findPreference("password");

    // getText returns null when the preference has never been saved, so null counts as empty;
    // spaces are stripped so a blank entry counts as empty.
    final String username = (this.edi_username.getText() == null) ? "" : this.edi_username.getText().replace(" ", "");
    final String password = (this.edi_password.getText() == null) ? "" : this.edi_password.getText().replace(" ", "");

    TLog.d(LOGTAG, "username is/was: " + username + ".");

    // Example: a stored username of "  " becomes "" after the spaces are removed, so
    // usernameWasEmpty is true.
    this.usernameWasEmpty = (username.length() == 0) ? true : false;
    this.passwordWasEmpty = (password.length() == 0) ? true : false;

    TLog.d(LOGTAG, "username is/was empty: " + this.usernameWasEmpty.toString());
    TLog.d(LOGTAG, "psw is/was empty: " + this.passwordWasEmpty.toString());

    final Preference preference = this.findPreference("customPref");
    preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(final Preference ppreference) {

        TLog.v(LOGTAG, "onPreferenceClick()");

        // The values are read again at click time, so they include any edits made since onCreate.
        String new_username = (PrefsAccount.this.edi_username.getText() == null) ? "" : PrefsAccount.this.edi_username.getText().replace(" ", "");
        String new_password = (PrefsAccount.this.edi_password.getText() == null) ? "" : PrefsAccount.this.edi_password.getText().replace(" ", "");

        // send data to Credential handler
        PrefsAccount.this.newCredentials(new_username, new_password, thiscontext);

        // go to main
        TLog.d(LOGTAG, "goto main");
        final Intent goNext = new Intent(thiscontext, SipHome.class);
        // CLEAR_TOP returns to an existing SipHome instance and drops the preference screens above it
        // from the stack.
        goNext.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PrefsAccount.this.startActivity(goNext);

        return true;
      }
    });

    preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference ppreference, Object newValue) {
        TLog.v(LOGTAG, "onPreferenceChange()");
        PrefsAccount.this.addPreferencesFromResource(R.xml.preferences_account);

        String new_username = (PrefsAccount.this.edi_username.getText() == null) ? "" : PrefsAccount.this.edi_username.getText().replace(" ", "");
        String new_password = (PrefsAccount.this.edi_password.getText() == null) ? "" : PrefsAccount.this.edi_password.getText().replace(" ", "");

        PrefsAccount.this.usernameWasEmpty = (new_username.length() == 0) ? true : false;
        PrefsAccount.this.passwordWasEmpty = (new_password.length() == 0) ? true : false;

        // Returning false tells the preference framework not to persist newValue for this item.
        return false;
      }
    });
  }

  private void newCredentials(final String username, final String password, final Context pcontext) {
    TLog.v(LOGTAG, "newCredentials(): " + username);

    // This is the default shared preferences file, the same store the screen's own preferences
    // use.
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.thiscontext);
    final SharedPreferences.Editor editor = prefs.edit();

    // set info_just_changed to true
    editor.putBoolean("info_just_changed", true);
    // commit writes synchronously, so the flag is already stored when saveCredentials runs.
    editor.commit();
    TLog.d(LOGTAG, "info_just_changed set to true");

    // send credentials
    final Credentials ncred = new Credentials();
    ncred.saveCredentials(username, password, null, this);

  }

}
