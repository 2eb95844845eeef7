/*
 * On click in InfoAbout, opens the given url in a browser with a language parameter added. Without
 * a network it shows a toast and leaves the activity open.
 */
package com.meltaria.voip.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.meltaria.voip.R;

final class OpenWebPageListener implements View.OnClickListener {
    final InfoAbout activity;
    private final String url;
    private final Button button;

    OpenWebPageListener(final InfoAbout activity, final String url, final Button button) {
        this.activity = activity;
        this.url = url;
        this.button = button;
    }

    @Override
    public final void onClick(final View v) {

        // test for connection
        if (activity.isNetworkAvailable()) {

            // The query is appended straight to url, so "base" gives "base?l=" plus the
            // web_lang_short string, with no "/index.rhtml" path as in OpenIndexPageListener.
            final String welcometourl = url + "?l=" + activity.getResources().getText(R.string.web_lang_short);

            // Once the network check passes, the button is hidden and the activity finished even
            // if starting the browser throws.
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
