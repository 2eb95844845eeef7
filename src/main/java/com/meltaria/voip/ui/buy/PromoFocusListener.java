/*
 * Handles focus leaving the promo code field of the card purchase screen. A valid code starts a
 * PromoCodeTask, and an empty field resets the owner's bonus state.
 */
package com.meltaria.voip.ui.buy;

import android.view.View;
import android.widget.EditText;

import com.meltaria.voip.toolbox.InputValidator;

/**
 * When the promo field loses focus, this checks the code against the server, or clears the bonus
 * when the field is empty.
 */
final class PromoFocusListener
    implements android.view.View.OnFocusChangeListener
{

    final BuyVisaMastercard owner;
    private final EditText promoInput;

    PromoFocusListener(BuyVisaMastercard buyvisamastercard, EditText edittext)
    {
        owner = buyvisamastercard;
        promoInput = edittext;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus)
    {
        // Gaining focus does nothing; only leaving the field checks it.
        if(hasFocus)
            return;
        String s = promoInput.getText().toString();
        // "AB12" starts a task, while "AB1" or "AB-12" do nothing and leave the bonus as it was.
        if(!s.equals(""))
        {
            // Same rule as the amount listener: at least 4 characters that pass the validator.
            if(InputValidator.isValidInput(s) && s.length() >= 4)
                (new PromoCodeTask(owner)).execute(new String[] {
                    s
                });
        } else
        {
            // An emptied field clears any bonus shown for an earlier code.
            owner.bonusText.setVisibility(View.GONE);
            owner.noPromo = true;
        }
    }
}
