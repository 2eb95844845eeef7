/*
 * Builds the preferences main menu as a list of rows, each with a title and an icon, and opens a
 * settings screen for the tapped row. The arrays items, icons and gonext are read by the same
 * index, so row n shows items[n] with icons[n], and tapping it starts gonext[n]. The inner adapter
 * turns each position into a row view, and onListItemClick maps the tapped position to its target
 * activity.
 */
package com.meltaria.voip.ui;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.TLog;

/**
 * Main menu screen for preferences.
 */
public class MenuPrefs extends ListActivity {
  
  private static String LOGTAG = "MenuPrefs";
  
  // menu titles
  static final Integer[] items = { R.string.menu_connection, R.string.menu_advanced, R.string.menu_exit};

  // menu icons
  static final int[] icons = { R.drawable.icon_menu_connection, R.drawable.menu_advanced, R.drawable.icon_menu_exit};
  
  // menu targets
  static final Class[] gonext = { PrefsNetwork.class, PrefsAdvanced.class, PrefsExit.class};
  
  // layout view for the selection
  TextView   selection;
  
  private static final Intent IM_SERVICE = new Intent();
  
  static {
    IM_SERVICE.setComponent(new ComponentName("com.meltaria.voip",
        "com.meltaria.voip.TribMService"));
  }
  
  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    TLog.v(LOGTAG, "onCreate()");
    setContentView(R.layout.menu_info);
    setListAdapter(new IconicAdapter());
    
    try{
    	//set logo
    	ImageView img_logo_info = (ImageView) findViewById(R.id.img_menu_info);
    	img_logo_info.setImageDrawable(getResources().getDrawable(TribConfig.LOGO));
    	
    }catch (Exception e) {
	}
  }

  /**
   * Called when an item is clicked.
   */
  @Override
  public void onListItemClick(ListView parent, View v, int position, long id) {
    // position indexes gonext directly; for example, tapping the second row (position 1) starts
    // PrefsAdvanced.
    Intent gn = new Intent(this,  gonext[position]);
    startActivity(gn);
  }
  
  /**
   * This class represents each item in menu
   */
  class IconicAdapter extends ArrayAdapter {
    
    IconicAdapter() {
      // items sets the row count, so icons and gonext must be at least as long as items.
      super(MenuPrefs.this, R.layout.menu_info_row, items);
    }
    
    /**
     * Proxy to getView method of ArrayAdapter.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // convertView is not reused, so every call inflates a new row.
      View row = getLayoutInflater().inflate(R.layout.menu_info_row, parent, false);
      TextView label = (TextView) row.findViewById(R.id.label);
      // items holds string resource ids, not text, so each id is resolved through getText.
      label.setText(getResources().getText(items[position]));
      ImageView icon = (ImageView) row.findViewById(R.id.icon);
      icon.setImageResource(icons[position]);
      return (row);
    }
  }
}
