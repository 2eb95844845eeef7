/*
 * Clears one of AddFavDialog's five favourite fields when its delete icon is clicked. Only the
 * text field is emptied. The stored value changes only if the user then saves, where an empty
 * field writes "" for that slot.
 */
package com.meltaria.voip.ui;

import android.view.View;
import android.widget.EditText;

import com.meltaria.voip.R;

final class DeleteFavListener implements View.OnClickListener {
    final AddFavDialog dialog;

    DeleteFavListener(final AddFavDialog dialog) {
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

            // The clicked view's id picks the field. Any id not matched above falls to the default
            // case and clears the fifth field.
            switch (v.getId()) {

            case R.id.deluser1:
                etx_fav1.setText("");
                break;
            case R.id.deluser2:
                etx_fav2.setText("");
                break;
            case R.id.deluser3:
                etx_fav3.setText("");
                break;
            case R.id.deluser4:
                etx_fav4.setText("");
                break;
            default:
                etx_fav5.setText("");
                break;
            }

        } catch (final Exception e) {
        }
    }
}
