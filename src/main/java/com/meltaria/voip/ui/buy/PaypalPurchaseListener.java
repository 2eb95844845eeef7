/*
 * Purchase button handler for BuyPaypalAccount, following the same path as AmexPurchaseListener:
 * when online it reads the offer and, for Canada, the province, computes tax with
 * BuyPaypalAccount.computeTax, builds a payment URL from the screen's static settings, opens it
 * with ACTION_VIEW and finishes the screen. Federal, provincial and Quebec tax items travel inside
 * the semicolon-separated custom field. The new URL is stored back in account.paypalUrl, which the
 * builder also uses as its starting prefix.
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

final class PaypalPurchaseListener implements View.OnClickListener {

    private final Button purchaseButton;
    final BuyPaypalAccount account;

    PaypalPurchaseListener(BuyPaypalAccount account, Button button) {
        this.account = account;
        this.purchaseButton = button;
    }

    @Override
    public final void onClick(View view) {
        // Without a network only a toast appears; the button and screen stay as they are.
        if (!BuyPaypalAccount.isOnline(this.account)) {
            Toast.makeText(this.account, R.string.nonet, Toast.LENGTH_LONG).show();
        }
        else {
            String tabletName = "VOIP4tablets";
            // Hidden before any parsing, so it stays hidden even if the steps below fail; the
            // screen then finishes anyway.
            this.purchaseButton.setVisibility(Button.INVISIBLE);
            Toast.makeText(this.account, R.string.please_wait, Toast.LENGTH_SHORT).show();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.account);
            String username = prefs.getString("username", "");
            StringBuilder sBuilder;
            Uri paypalUri;
            try {
                Spinner spInt = (Spinner) this.account.findViewById(R.id.samount);
                // First space-separated token of the selected amount item, e.g. "20 USD" yields
                // "20".
                String offer = spInt.getSelectedItem().toString().split(" ")[0];
                String province = "nc";
                // default is if sel country:others
                String provtaxitem = "0";
                String fedtaxitem = "0";
                String qstaxitem = "0";
                // Remains 0 outside Canada, which appends as 0.0 in the tax parameter.
                double tax = 0;
                if (((Spinner) this.account.findViewById(R.id.scountry)).getSelectedItem().toString().contains("Canada")) {
                    Spinner spprov = (Spinner) this.account.findViewById(R.id.sprovince);
                    String prov = spprov.getSelectedItem().toString();

                    // computeTax returns a Double that is unboxed here; this same unrounded figure
                    // is what the &tax= parameter carries.
                    tax = BuyPaypalAccount.computeTax(prov, Double.valueOf(offer));

                    // Every branch except Quebec puts the rounded tax in exactly one item, federal
                    // or provincial, and sets a two-letter code; names are matched with contains.
                    if (prov.contains("Alberta")) {
                        provtaxitem = Double.toString(BuyPaypalAccount.roundTwoDecimals(tax));
                        province = "ab";
                    }
                    if (prov.contains("Ontario")) {
                        fedtaxitem = Double.toString(BuyPaypalAccount.roundTwoDecimals(tax));
                        province = "on";
                    }
                    // Quebec ignores computeTax for its items and derives two from the offer at 5%
                    // and 9.975%; an offer of 20 gives 1.0 and 1.995 before rounding.
                    if (prov.contains("Quebec")) {
                        provtaxitem = Double.toString(BuyPaypalAccount.roundTwoDecimals(Double.valueOf(offer) * 0.05));
                        qstaxitem = Double.toString(BuyPaypalAccount.roundTwoDecimals(Double.valueOf(offer) * 0.09975));
                        province = "qc";
                    }
                    if (prov.contains("Nova Scotia")) {
                        provtaxitem = Double.toString(BuyPaypalAccount.roundTwoDecimals(tax));
                        province = "ns";
                    }
                    if (prov.contains("New Brunswick")) {
                        fedtaxitem = Double.toString(BuyPaypalAccount.roundTwoDecimals(tax));
                        province = "nb";
                    }
                    if (prov.contains("Manitoba")) {
                        provtaxitem = Double.toString(BuyPaypalAccount.roundTwoDecimals(tax));
                        province = "mb";
                    }
                    if (prov.contains("British")) {
                        fedtaxitem = Double.toString(BuyPaypalAccount.roundTwoDecimals(tax));
                        province = "bc";
                    }
                    if (prov.contains("Prince Edward Island")) {
                        provtaxitem = Double.toString(BuyPaypalAccount.roundTwoDecimals(tax));
                        province = "pe";
                    }
                    if (prov.contains("Saskatchewan")) {
                        provtaxitem = Double.toString(BuyPaypalAccount.roundTwoDecimals(tax));
                        province = "sk";
                    }
                    if (prov.contains("Newfoundland")) {
                        provtaxitem = Double.toString(BuyPaypalAccount.roundTwoDecimals(tax));
                        province = "nl";
                    }
                    if (prov.contains("Northwest")) {
                        provtaxitem = Double.toString(BuyPaypalAccount.roundTwoDecimals(tax));
                        province = "nt";
                    }
                    if (prov.contains("Yukon")) {
                        provtaxitem = Double.toString(BuyPaypalAccount.roundTwoDecimals(tax));
                        province = "yt";
                    }
                    if (prov.contains("Nunavut")) {
                        provtaxitem = Double.toString(BuyPaypalAccount.roundTwoDecimals(tax));
                        province = "nu";
                    }
                }

                String promotionalText = "NOPROMO";
                // URL-encoding covers only these two values; offer, tax and the custom suffix go
                // in unencoded.
                String item_name = URLEncoder.encode(tabletName + " Purchase", "utf-8");
                String customName = URLEncoder.encode(username, "utf-8");
                sBuilder = new StringBuilder();
                sBuilder.append(this.account.paypalUrl);
                sBuilder.append("cmd=").append(BuyPaypalAccount.paypalCommand);
                sBuilder.append("&business=").append(BuyPaypalAccount.paypalBusinessId);
                sBuilder.append("&item_name=").append(item_name);
                sBuilder.append("&amount=").append(offer);
                sBuilder.append("&tax=").append(tax);
                sBuilder.append("&currency_code=").append(BuyPaypalAccount.currencyCode);
                // Custom becomes username;NOPROMO;province;federal;provincial;quebec, e.g.
                // user1;NOPROMO;ab;0;1.0;0 when Alberta's rounded tax is 1.0.
                sBuilder.append("&custom=").append(customName);
                sBuilder.append(";").append(promotionalText);
                sBuilder.append(";").append(province);
                sBuilder.append(";").append(fedtaxitem);
                sBuilder.append(";").append(provtaxitem);
                sBuilder.append(";").append(qstaxitem);
                this.account.paypalUrl = sBuilder.toString();

                // Logs the full URL under BuyPaypalAccount.logTag before launching it.
                AppLog.log(BuyPaypalAccount.logTag, "voila: " + this.account.paypalUrl);
                paypalUri = Uri.parse(this.account.paypalUrl);

                // Failures anywhere in the try, including a bad amount token or no app to view the
                // URL, are swallowed, and no viewer opens.
                this.account.startActivity(new Intent(Intent.ACTION_VIEW, paypalUri));
            }
            catch (Exception expt) {
            }

            // Runs on every online path, after success or failure alike.
            this.account.finish();
        }
    }
}
