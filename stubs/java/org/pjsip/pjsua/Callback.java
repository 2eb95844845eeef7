// Stand-in for pjsua's callback object (see pjsua.java): the program overrides what it answers.
package org.pjsip.pjsua;

public class Callback {
    public void on_call_state(int call_id, pjsip_event e) {
    }
}
