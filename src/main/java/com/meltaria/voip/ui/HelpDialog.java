/*
 * Shows a dialog asking the user for help, with the app icon, a title taken from string resources,
 * and yes and no buttons. Both button listeners dismiss the dialog, and the yes path also tries to
 * open the app's store page.
 */
package com.meltaria.voip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import com.meltaria.voip.R;

public final class HelpDialog extends Dialog {

    /**
     * Read by HelpYesListener for the package manager, the package name and startActivity.
     */
    Context context;

    public HelpDialog(Context context) {
        super(context);

        this.context = context;

    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pleasehelp);

        // If the image view or drawable can't be loaded, the dialog still shows without the image.
        try {
            ((ImageView) findViewById(R.id.img_me)).setImageDrawable(this.context.getResources().getDrawable(
                    R.drawable.icon_voip));
        } catch (final Exception e) {
        }

        setTitle(context.getResources().getText(R.string.canyouhelpme));

        ((Button) findViewById(R.id.helpyes)).setOnClickListener(new HelpYesListener(this));

        ((Button) findViewById(R.id.helpno)).setOnClickListener(new HelpNoListener(this));

    }
}
