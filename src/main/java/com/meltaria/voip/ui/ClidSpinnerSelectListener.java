/*
 * Saves the chosen caller-ID mode from a spinner into the activity's prefs under "showclidpos" and
 * "showclid". It writes only when the selection differs from the last known position.
 */
package com.meltaria.voip.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

final class ClidSpinnerSelectListener implements AdapterView.OnItemSelectedListener
{
    ClidSpinnerSelectListener(final Myaccount myAccount, final int initialPosition)
    {
        this.myAccount = myAccount;
        this.initialPosition = initialPosition;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        try
        {
            // The spinner also fires for the position it was built with, so comparing against
            // initialPosition avoids rewriting the saved value on that first callback.
            if (position != initialPosition)
            {
                SharedPreferences.Editor edit = myAccount.prefs.edit();
                edit.putInt("showclidpos", position);
                // Position 0 stores an empty string; positions above 2 save only the index and
                // leave "showclid" as it was.
                if (position == 0)
                    edit.putString("showclid", "");
                else if (position == 1)
                    edit.putString("showclid", "15555550100");
                else if (position == 2)
                    edit.putString("showclid", "999");
                edit.commit();
                // Tracking the new position means reselecting the same item does not write again.
                initialPosition = position;
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent)
    {
    }

    final Myaccount myAccount;
    private int initialPosition;
}
