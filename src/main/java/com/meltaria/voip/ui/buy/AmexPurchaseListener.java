/*
 * Handles the purchase button on the BuyAmex screen: when online it reads the chosen offer and,
 * for Canada, the province, then builds a payment URL from BuyAmex's static settings, opens it
 * with ACTION_VIEW and closes the screen. Tax comes from BuyAmex.calculateTax and is split into
 * federal, provincial and Quebec items that travel inside the custom field. The built URL is
 * written back into amex.paypalUrl, which is also the prefix the builder starts from.
 */
package com.meltaria.voip.ui.buy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.utils.AppLog;

import java.net.URLEncoder;

final class AmexPurchaseListener implements View.OnClickListener {

    /**
     * Hidden once the online path is taken; the screen finishes right after, whether or not the
     * URL opens.
     */
    private final Button button;
    final BuyAmex amex;

    AmexPurchaseListener(BuyAmex amex, Button button) {
        this.amex = amex;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        // Offline, only a toast is shown; the button stays visible and the screen stays open.
        if (!BuyAmex.isOnline(this.amex)) {
            Toast.makeText(this.amex, R.string.nonet, Toast.LENGTH_LONG).show();
        }
        else {
            String tabletName = "VOIP4tablets";
            this.button.setVisibility(Button.INVISIBLE);
            Toast.makeText(this.amex, R.string.please_wait, Toast.LENGTH_SHORT).show();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.amex);
            String username = prefs.getString("username", "");
            StringBuilder sBuilder;
            Uri paypalUri;
            try {
                Spinner spInt = (Spinner) this.amex.findViewById(R.id.samount);
                // The offer is the first space-separated token of the amount item, e.g. an item
                // reading "20 USD" gives "20"; a non-numeric token makes Double.valueOf throw
                // below.
                String offer = spInt.getSelectedItem().toString().split(" ")[0];
                String province = "nc";
                // default is if sel country:others
                String provtaxitem = "0";
                String fedtaxitem = "0";
                String qstaxitem = "0";
                // Stays 0 unless Canada is chosen, so the &tax= parameter then reads 0.0.
                double tax = 0;
                if (((Spinner) this.amex.findViewById(R.id.scountry)).getSelectedItem().toString().contains("Canada")) {
                    Spinner spprov = (Spinner) this.amex.findViewById(R.id.sprovince);
                    String prov = spprov.getSelectedItem().toString();

                    // One tax figure for the province and offer; every branch below except Quebec
                    // files it, rounded, under either the federal or the provincial item.
                    tax = BuyAmex.calculateTax(prov, Double.valueOf(offer));

                    if (prov.contains("Alberta")) {
                        provtaxitem = Double.toString(BuyAmex.roundTwoDecimals(tax));
                        province = "ab";
                    }
                    if (prov.contains("Ontario")) {
                        fedtaxitem = Double.toString(BuyAmex.roundTwoDecimals(tax));
                        province = "on";
                    }
                    if (prov.contains("Quebec")) {
                        // Quebec derives its own two items from the offer at 5% and 9.975%; for an
                        // offer of 10 they come from 0.5 and 0.9975 before rounding, while tax
                        // itself remains the calculateTax result.
                        provtaxitem = Double.toString(BuyAmex.roundTwoDecimals(Double.valueOf(offer) * 0.05));
                        qstaxitem = Double.toString(BuyAmex.roundTwoDecimals(Double.valueOf(offer) * 0.09975));
                        province = "qc";
                    }
                    if (prov.contains("Nova Scotia")) {
                        provtaxitem = Double.toString(BuyAmex.roundTwoDecimals(tax));
                        province = "ns";
                    }
                    if (prov.contains("New Brunswick")) {
                        fedtaxitem = Double.toString(BuyAmex.roundTwoDecimals(tax));
                        province = "nb";
                    }
                    if (prov.contains("Manitoba")) {
                        provtaxitem = Double.toString(BuyAmex.roundTwoDecimals(tax));
                        province = "mb";
                    }
                    if (prov.contains("British")) {
                        fedtaxitem = Double.toString(BuyAmex.roundTwoDecimals(tax));
                        province = "bc";
                    }
                    if (prov.contains("Prince Edward Island")) {
                        provtaxitem = Double.toString(BuyAmex.roundTwoDecimals(tax));
                        province = "pe";
                    }
                    if (prov.contains("Saskatchewan")) {
                        provtaxitem = Double.toString(BuyAmex.roundTwoDecimals(tax));
                        province = "sk";
                    }
                    if (prov.contains("Newfoundland")) {
                        provtaxitem = Double.toString(BuyAmex.roundTwoDecimals(tax));
                        province = "nl";
                    }
                    if (prov.contains("Northwest")) {
                        provtaxitem = Double.toString(BuyAmex.roundTwoDecimals(tax));
                        province = "nt";
                    }
                    if (prov.contains("Yukon")) {
                        provtaxitem = Double.toString(BuyAmex.roundTwoDecimals(tax));
                        province = "yt";
                    }
                    if (prov.contains("Nunavut")) {
                        provtaxitem = Double.toString(BuyAmex.roundTwoDecimals(tax));
                        province = "nu";
                    }
                }

                String promotionalText = "NOPROMO";
                // Only the item name and the username are URL-encoded; the semicolons and codes
                // appended after custom go in raw.
                String item_name = URLEncoder.encode(tabletName + " Purchase", "utf-8");
                String customName = URLEncoder.encode(username, "utf-8");
                sBuilder = new StringBuilder();
                sBuilder.append(this.amex.paypalUrl);
                sBuilder.append("cmd=").append(BuyAmex.paypalCommand);
                sBuilder.append("&business=").append(BuyAmex.paypalBusinessId);
                sBuilder.append("&item_name=").append(item_name);
                // amount is the unrounded offer token and tax the unrounded double, e.g.
                // amount=10&tax=1.3.
                sBuilder.append("&amount=").append(offer);
                sBuilder.append("&tax=").append(tax);
                sBuilder.append("&currency_code=").append(BuyAmex.currencyCode);
                // custom packs six semicolon-separated fields: encoded username, promo text,
                // province code, federal, provincial and Quebec items, e.g.
                // user1;NOPROMO;on;1.3;0;0 for Ontario.
                sBuilder.append("&custom=").append(customName);
                sBuilder.append(";").append(promotionalText);
                sBuilder.append(";").append(province);
                sBuilder.append(";").append(fedtaxitem);
                sBuilder.append(";").append(provtaxitem);
                sBuilder.append(";").append(qstaxitem);
                this.amex.paypalUrl = sBuilder.toString();

                AppLog.log(BuyAmex.logTag, "voila: " + this.amex.paypalUrl);
                paypalUri = Uri.parse(this.amex.paypalUrl);

                // Any exception in the try, from parsing, encoding or startActivity, is swallowed
                // and no viewer opens.
                this.amex.startActivity(new Intent(Intent.ACTION_VIEW, paypalUri));
            }
            catch (Exception expt) {
            }

            // Runs on every online path, whether or not the viewer was started.
            this.amex.finish();
        }
    }
}
