/*
 * Shows the legal information as an AlertDialog whose body is a WebView loading a page bundled in
 * the app's assets, with a cancel button wired to LegalDialogCancelListener.
 */
package com.meltaria.voip.ui.help;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.meltaria.voip.R;

/**
 * Shows the bundled legal information page.
 */
public final class LegalDialog extends SherlockDialogFragment {
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())        
        .setIcon(android.R.drawable.ic_menu_gallery)
        .setTitle(R.string.legal_information)
        .setNegativeButton(R.string.cancel, new LegalDialogCancelListener(this));
        
        View view = getActivity().getLayoutInflater().inflate(R.layout.legal_information, (ViewGroup)null, false);
        WebView webView = (WebView)view.findViewById(R.id.webview);
        String url = "file:///android_asset/legal.html";
        // The page is loaded again each time the dialog is created.
        webView.loadUrl(url);
        
        return alert.setView(view).create();
    }
}
