package com.meltaria.voip.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

final class HelpYesListener implements View.OnClickListener {
    final HelpDialog dialog;

    HelpYesListener(final HelpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        final PackageManager manager = dialog.context.getPackageManager();
        String packageName = "";
        String marketUri = "";

        // If the lookup fails, packageName stays empty and the check below skips the store launch.
        try {
            final PackageInfo info = manager.getPackageInfo(dialog.context.getPackageName(), 0);
            packageName = info.packageName;
        } catch (final PackageManager.NameNotFoundException e) {

        }

        // The dialog is dismissed before the launch, so it closes whether or not the intent
        // starts.
        dialog.dismiss();

        if (!packageName.equals("")) {
            try {
                marketUri = "market://details?id=" + packageName;
                final Intent marketIntent = new Intent();
                marketIntent.setAction(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse(marketUri));
                dialog.context.startActivity(marketIntent);

            } catch (final Exception e) {
            }
        }
    }
}
