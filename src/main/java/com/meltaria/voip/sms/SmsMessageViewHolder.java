package com.meltaria.voip.sms;

import android.widget.TextView;

//package-private
final class SmsMessageViewHolder {
  /**
   * Cached child views of one chat row, stored in the row's tag.
   */
  TextView leftView;
  TextView rightView;
  TextView msgViewA;
  TextView msgViewB;
}
