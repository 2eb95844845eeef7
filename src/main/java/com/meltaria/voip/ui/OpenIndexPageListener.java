/*
 * On click in InfoAbout, opens the site's index page in a browser with the language code appended.
 * Without a network it shows a toast instead and leaves the activity open.
 */
package com.meltaria.voip.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.meltaria.voip.R;

final class OpenIndexPageListener implements View.OnClickListener {
    final InfoAbout activity;
    private final String url;
    private final Button button;

    OpenIndexPageListener(final InfoAbout activity, final String url, final Button button) {
        this.activity = activity;
        this.url = url;
        this.button = button;
    }

    @Override
    public final void onClick(final View v) {
        if (activity.isNetworkAvailable()) {
            // Example: for url "base", the result is "base/index.rhtml?l=" followed by the
            // web_lang_short string.
            final String welcometourl = url + "/index.rhtml?l="
                    + activity.getResources().getText(R.string.web_lang_short);

            // The button is hidden and the activity finished even when starting the browser
            // throws, because finish sits outside the try.
            button.setVisibility(View.INVISIBLE);
            Toast.makeText(activity, R.string.please_wait, Toast.LENGTH_SHORT).show();

            try {
                final Uri uriUrl = Uri.parse(welcometourl);
                final Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                activity.startActivity(launchBrowser);
            } catch (Exception e) {
            }
            activity.finish();
        } else {
            Toast.makeText(activity, R.string.nonet, Toast.LENGTH_LONG).show();
        }
    }
}
