/*
 * Recomputes the Visa/Mastercard form's tax line and total whenever an amount is picked, then
 * re-checks the promo code. The amount token is parsed as a float. Only when the country spinner
 * contains Canada is the province tax added through BuyVisaMastercard.calculateTax; otherwise the
 * tax shows as 0.0. The total is written to the tax label and to the amount spinner's tag. The
 * promo field then decides whether a PromoCodeTask runs, or whether the bonus is hidden and the
 * activity's noPromo flag is set.
 */
package com.meltaria.voip.ui.buy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.InputValidator;
import com.meltaria.voip.utils.AppLog;

final class AmountSelectedListener
    implements android.widget.AdapterView.OnItemSelectedListener
{

    final BuyVisaMastercard owner;
    /**
     * Promo-code field, read again on every amount change.
     */
    private final EditText promoInput;

    AmountSelectedListener(BuyVisaMastercard buyvisamastercard, EditText edittext)
    {
        owner = buyvisamastercard;
        promoInput = edittext;
    }

    @Override
    public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        // Any exception, such as an unparsable amount, silently aborts the rest, including the
        // promo check.
        try
        {
            String country = ((Spinner)owner.findViewById(R.id.scountry)).getSelectedItem().toString();
            Spinner spinner = (Spinner)owner.findViewById(R.id.samount);
            android.widget.TextView textview = (android.widget.TextView)owner.findViewById(R.id.taxdetails);
            Float amount = Float.valueOf(spinner.getSelectedItem().toString().split(" ")[0]);
            // Defaults for the non-Canada case: item "25.0" gives tax "0.0" and total "25.0".
            String taxText = "0.0";
            String total = Float.toString(amount.floatValue());
            if(country.contains("Canada"))
            {
                String province = ((Spinner)owner.findViewById(R.id.sprovince)).getSelectedItem().toString();
                Double tax = Double.valueOf(BuyVisaMastercard.calculateTax(province, amount.floatValue()));
                taxText = Double.toString(BuyVisaMastercard.roundTwoDecimals(tax.doubleValue()));
                total = Double.toString(BuyVisaMastercard.roundTwoDecimals(amount.floatValue() + tax.doubleValue()));
            }
            textview.setText((new StringBuilder(owner.getResources().getString(R.string.taxes))).append(" $").append(taxText).append(" USD, ").append(owner.getResources().getString(R.string.purchase)).append(" $").append(total).append(" USD").toString());
            spinner.setTag(total);
            String promoCode = promoInput.getText().toString();
            // An empty code hides the bonus and sets noPromo, so showBonus and validateAndSubmit
            // treat the form as having no promo. A non-empty code that fails InputValidator or is
            // under four characters changes neither.
            if(!promoCode.equals(""))
            {
                if(InputValidator.isValidInput(promoCode) && promoCode.length() >= 4)
                    (new PromoCodeTask(owner)).execute(new String[] {
                        promoCode
                    });
            } else
            {
                owner.bonusText.setVisibility(View.GONE);
                owner.noPromo = true;
            }
            AppLog.logDebug(BuyVisaMastercard.TAG, (new StringBuilder("bsettag ")).append(total).toString());
        }
        catch(Exception exception) { }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview)
    {
    }
}
