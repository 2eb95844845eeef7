/*
 * Package-private mutable holder that the sms screens read field by field.
 */
package com.meltaria.voip.sms;

/**
 * One stored SMS of a conversation, built from an smsmessages row in the order apiCode, ctcNo,
 * msgDate, isRead, message. The sender is the row's apiCode: messages the app sent itself keep the
 * table default "", received ones carry the server's code. The read flag is not kept.
 */
final class ChatMessage {
  String sender;
  String senderName;
  String timestamp;
  String text;

  /**
   * Parameters follow the column order, and all are strings, so a swap still compiles but fills
   * the wrong fields.
   */
  ChatMessage(String apiCode, String ctcNo, String msgDate, String read, String message) {
    sender = apiCode;
    senderName = ctcNo;
    timestamp = msgDate;
    text = message;
  }
}
