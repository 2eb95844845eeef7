/*
 * Opens the Tabfav screen from the dial pad on any click, starting it through the fragment; the
 * clicked view is not used.
 */
package com.meltaria.voip.ui.dialpad;

import android.content.Intent;
import android.view.View;

import com.meltaria.voip.ui.Tabfav;

final class FavoritesClickListener
    implements android.view.View.OnClickListener
{

    final DialpadState owner;

    public void onClick(View arg0)
    {
        Intent i = new Intent(owner.getActivity(), Tabfav.class);
        owner.startActivity(i);
    }

    FavoritesClickListener(DialpadState owner)
    {
        this.owner = owner;
    }
}
