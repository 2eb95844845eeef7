/*
 * Row model for the help menu: an icon and a text resource id, plus the action code that
 * HelpMenuDialog.onItemClick switches on.
 */
package com.meltaria.voip.ui.help;

final class HelpItem {
   final HelpMenuDialog owner;
    
    public int action;
    public int iconRes;
    public int textRes;
    
    public HelpItem(HelpMenuDialog owner, int iconRes, int textRes, int action) {
        this.owner = owner;
        this.iconRes = iconRes;
        this.textRes = textRes;
        this.action = action;
    }
}
