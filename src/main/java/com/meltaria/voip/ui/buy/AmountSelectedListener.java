package com.meltaria.voip.ui.buy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.InputValidator;
import com.meltaria.voip.utils.AppLog;

/**
 * On an amount change, this refreshes the tax text and the tag, then checks the promo code again.
 */
final class AmountSelectedListener
    implements android.widget.AdapterView.OnItemSelectedListener
{

    final BuyVisaMastercard owner;
    private final EditText promoInput;

    AmountSelectedListener(BuyVisaMastercard buyvisamastercard, EditText edittext)
    {
        owner = buyvisamastercard;
        promoInput = edittext;
    }

    @Override
    public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        try
        {
            String s = ((Spinner)owner.findViewById(R.id.scountry)).getSelectedItem().toString();
            Spinner spinner = (Spinner)owner.findViewById(R.id.samount);
            android.widget.TextView textview = (android.widget.TextView)owner.findViewById(R.id.taxdetails);
            Float float2 = Float.valueOf(spinner.getSelectedItem().toString().split(" ")[0]);
            String s2 = "0.0";
            // With no tax, the total is Float.toString, so 20 gives "20.0".
            String s1 = Float.toString(float2.floatValue());
            if(s.contains("Canada"))
            {
                String s3 = ((Spinner)owner.findViewById(R.id.sprovince)).getSelectedItem().toString();
                BuyVisaMastercard buyvisamastercard = owner;
                Double double2 = Double.valueOf(BuyVisaMastercard.calculateTax(s3, float2.floatValue()));
                BuyVisaMastercard buyvisamastercard1 = owner;
                s2 = Double.toString(BuyVisaMastercard.roundTwoDecimals(double2.doubleValue()));
                BuyVisaMastercard buyvisamastercard2 = owner;
                s1 = Double.toString(BuyVisaMastercard.roundTwoDecimals(float2.floatValue() + double2.doubleValue()));
            }
            textview.setText((new StringBuilder(String.valueOf(owner.getResources().getString(R.string.taxes)))).append(" $").append(s2).append(" USD, ").append(owner.getResources().getString(R.string.purchase)).append(" $").append(s1).append(" USD").toString());
            spinner.setTag(s1);
            String s4 = promoInput.getText().toString();
            if(!s4.equals(""))
            {
                InputValidator v = new InputValidator();
                // A promo lookup is only started for a code of at least 4 characters that passes
                // the validator. A shorter code leaves noPromo and the bonus display unchanged.
                if(InputValidator.isValidInput(s4) && s4.length() >= 4)
                    (new PromoCodeTask(owner)).execute(new String[] {
                        s4
                    });
            } else
            {
                // An empty promo field clears any shown bonus and turns the promo error off.
                owner.bonusText.setVisibility(View.GONE);
                owner.noPromo = true;
            }
            AppLog.logDebug(BuyVisaMastercard.TAG, (new StringBuilder("bsettag ")).append(s1.toString()).toString());
        }
        catch(Exception exception) { }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview)
    {
    }
}
