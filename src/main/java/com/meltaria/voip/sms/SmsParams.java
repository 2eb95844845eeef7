/*
 * Holds four strings in package-visible fields that only the constructor sets.
 */
package com.meltaria.voip.sms;

public final class SmsParams {
    String text1, text2, text3, text4;

    public SmsParams(String text1_, String text2_, String text3_, String text4_) {
        text1 = text1_;
        text2 = text2_;
        text3 = text3_;
        text4 = text4_;
    }
}
