/*
 * Writes the five AddFavDialog fields back to the default preferences under fav1 to fav5. It then
 * starts a fresh Tabfav, finishes the owner activity and closes the dialog. The field ids and key
 * names match those AddFavDialog reads.
 */
package com.meltaria.voip.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.meltaria.voip.R;

final class SaveFavListener implements View.OnClickListener {
    final AddFavDialog dialog;

    SaveFavListener(final AddFavDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        try {
            final EditText etx_fav1 = (EditText) dialog.findViewById(R.id.etx_fav1);
            final EditText etx_fav2 = (EditText) dialog.findViewById(R.id.etx_fav2);
            final EditText etx_fav3 = (EditText) dialog.findViewById(R.id.etx_fav3);
            final EditText etx_fav4 = (EditText) dialog.findViewById(R.id.etx_fav4);
            final EditText etx_fav5 = (EditText) dialog.findViewById(R.id.etx_fav5);

            final String fav1 = etx_fav1.getText().toString();
            final String fav2 = etx_fav2.getText().toString();
            final String fav3 = etx_fav3.getText().toString();
            final String fav4 = etx_fav4.getText().toString();
            final String fav5 = etx_fav5.getText().toString();

            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(dialog.context);
            final SharedPreferences.Editor editor = settings.edit();

            // A slot is written only if it is empty or longer than six characters. "" clears it
            // and "5551234" (7 characters) is saved. "12345" (5 characters) is skipped, so the
            // previously stored value remains.
            if (fav1.length() > 6 || fav1.equals("")) {
                editor.putString("fav1", fav1);
            }
            if (fav2.length() > 6 || fav2.equals("")) {
                editor.putString("fav2", fav2);
            }
            if (fav3.length() > 6 || fav3.equals("")) {
                editor.putString("fav3", fav3);
            }
            if (fav4.length() > 6 || fav4.equals("")) {
                editor.putString("fav4", fav4);
            }
            if (fav5.length() > 6 || fav5.equals("")) {
                editor.putString("fav5", fav5);
            }
            // commit applies all the edits before returning, so the Tabfav started next reads the
            // new values.
            editor.commit();

            // The new Tabfav starts before the owner set by AddFavOpenListener is finished. If
            // getOwnerActivity returns null, the exception is caught after the new activity has
            // already launched.
            dialog.context.startActivity(new Intent(dialog.context, Tabfav.class));
            dialog.getOwnerActivity().finish();
        } catch (final Exception e) {

        }
        // This sits outside the try, so the dialog closes on every path, even when saving or
        // restarting fails.
        dialog.dismiss();
    }

}
