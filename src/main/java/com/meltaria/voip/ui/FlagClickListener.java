/*
 * Leaves the login screen for the country list when the flag is clicked. It first stores the typed
 * nickname, password and email in default shared preferences under temporary keys, so the values
 * outlive the finished LoginPrepo. RegisterTask removes these same keys after a successful
 * registration. Any failure along the way is swallowed, and the screen then stays where it is.
 */
package com.meltaria.voip.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.meltaria.voip.utils.AppLog;

final class FlagClickListener implements View.OnClickListener {

    final LoginPrepo prepo;

    FlagClickListener(final LoginPrepo loginPrepo) {
        this.prepo = loginPrepo;
    }

    @Override
    public final void onClick(final View v) {
        AppLog.debug(LoginPrepo.TAG, "flag clicked");
        // open another activity to choose the country
        try {
            // keep the typed values while the country is chosen
            String tmpNick = "";
            String tmpPSW = "";
            String tmpEmail = "";
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(prepo.context);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            tmpNick = prepo.loginField.getText().toString();
            tmpPSW = prepo.passwordField.getText().toString();
            tmpEmail = prepo.emailField.getText().toString();
            editor.putString("usertmp", tmpNick);
            editor.putString("pswtmp", tmpPSW);
            editor.putString("emailtmp", tmpEmail);
            // commit writes synchronously, so the values are stored before LoginPrepo is finished
            // below.
            editor.commit();
            Intent intent = new Intent(prepo.context, CountryCodeTab.class);
            // The "from" value is the same string that CountryItemClickListener compares
            // CountryCode.source against to route the pick back to LoginPrepo.
            intent.putExtra("from", "LoginPrepo");
            prepo.startActivity(intent);
            prepo.finish();
        } catch (Exception e) {
        }
    }

}
