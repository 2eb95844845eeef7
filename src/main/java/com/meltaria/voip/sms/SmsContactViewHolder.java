/*
 * Caches the three child views of a contact row so that getView can rebind them without searching
 * again.
 */
package com.meltaria.voip.sms;

import android.widget.ImageView;
import android.widget.TextView;

//package-private
final class SmsContactViewHolder {
  TextView nameView;
  TextView phoneView;
  ImageView newMsgIcon;
}
