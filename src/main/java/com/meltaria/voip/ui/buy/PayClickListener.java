/*
 * Handles the pay button. Without a connected network it shows a long toast and stops; otherwise
 * it hands the activity to BuyVisaMastercard.validateAndSubmit.
 */
package com.meltaria.voip.ui.buy;

import android.view.View;
import android.widget.Toast;

import com.meltaria.voip.R;

final class PayClickListener
    implements android.view.View.OnClickListener
{

    final BuyVisaMastercard owner;

    PayClickListener(BuyVisaMastercard buyvisamastercard)
    {
        owner = buyvisamastercard;
    }

    @Override
    public final void onClick(View view)
    {
        // The network check comes first, so no field validation runs while offline.
        if(!BuyVisaMastercard.hasNetworkConnection(owner))
        {
            Toast.makeText(owner, R.string.nonet, Toast.LENGTH_LONG).show();
            return;
        } else
        {
            BuyVisaMastercard.validateAndSubmit(owner);
            return;
        }
    }
}
