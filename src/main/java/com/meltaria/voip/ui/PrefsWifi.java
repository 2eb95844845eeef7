package com.meltaria.voip.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.TLog;

/***
 * Shows a Wifi specific settings screen.
 */
public class PrefsWifi extends TabActivity {
  private final String LOGTAG = "PrefsWifi";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    TLog.v(LOGTAG, "onCreate()");
    super.onCreate(savedInstanceState);

    setContentView(R.layout.prefs_wifi_register);

    final LinearLayout lin_main = (LinearLayout) findViewById(R.id.lin_main);
    // The layout may lack lin_main, so the background is applied only when it exists.
    if (lin_main != null) {
      lin_main.setBackgroundResource(TribConfig.BG);
    }

    final Resources res = getResources(); // Resource object to get Drawables
    final TabHost tabHost = getTabHost(); // The activity TabHost
    TabHost.TabSpec spec; // Reusable TabSpec for each tab
    Intent intent; // Reusable Intent for each tab

    // Create an Intent to launch an Activity for the tab (to be reused)
    intent = new Intent().setClass(this, PrefsWifiList.class);

    // Initialize a TabSpec for each tab and add it to the TabHost
    spec = tabHost.newTabSpec("list").setIndicator(getText(R.string.list), res.getDrawable(R.drawable.tab_reglist))
        .setContent(intent);
    tabHost.addTab(spec);

    // Do the same for the other tabs
    intent = new Intent().setClass(this, PrefsWifiAdd.class);
    spec = tabHost.newTabSpec("add").setIndicator(getText(R.string.register_min), res.getDrawable(R.drawable.tab_regadd))
        .setContent(intent);
    tabHost.addTab(spec);

    // Selects the list tab explicitly so the screen opens on it regardless of the order tabs were
    // added in.
    tabHost.setCurrentTabByTag("list");
  }
}
