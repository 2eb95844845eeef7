package com.meltaria.voip.ui.buy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.meltaria.voip.ui.SipHome;

/**
 * From a purchase result screen, returns to the home screen and closes this one.
 */
final class FailureHomeListener implements View.OnClickListener {

    final Activity failureScreen;

    FailureHomeListener(Activity failureScreen) {
        this.failureScreen = failureScreen;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.failureScreen, SipHome.class);

        this.failureScreen.startActivity(intent);
        this.failureScreen.finish();
    }
}
