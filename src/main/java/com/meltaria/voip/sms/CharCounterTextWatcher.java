/*
 * After each edit, recomputes the chat's character counter. The input and counter views are read
 * from static fields on SMSChat.
 */
package com.meltaria.voip.sms;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

final class CharCounterTextWatcher implements TextWatcher {
  final SMSChat chat;

  CharCounterTextWatcher(SMSChat parent) {
    chat = parent;
  }

  @Override
  public final void afterTextChanged(Editable s) {
    try {
      String msg          = SMSChat.inputField.getText().toString();
      int msglen          = msg.length();
      int maxSmsEntryLength = SMSChat.maxUnicodeSmsLength;
      // Matches only when every character is ASCII, because \A and \z anchor the whole string. A
      // single non-ASCII character keeps the Unicode limit.
      final String ASCII_PATTERN = "\\A\\p{ASCII}*\\z";
      if (msg.matches(ASCII_PATTERN)) {
        maxSmsEntryLength = SMSChat.maxSingleSmsLength;
      }
      // The counter reads as length over limit, for example "12/" followed by the limit.
      SMSChat.charCountView.setText(msglen+"/"+maxSmsEntryLength);
      // When the text is over the limit, the counter turns red and the excess tail is selected.
      // For a limit L and a length of L+3, the last three characters are selected.
      if(msglen > maxSmsEntryLength) {
        SMSChat.charCountView.setTextColor(Color.RED);
        //select the characters beyond the limit
        SMSChat.inputField.setSelection(maxSmsEntryLength, msglen);
      }else {
        SMSChat.charCountView.setTextColor(Color.WHITE);
      }
    } catch (Exception e) { }
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count,
      int after) {
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before,
      int count) {
  }
}
