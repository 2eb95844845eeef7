// Stand-in for pjsua's event record (see pjsua.java): handed to the callback, carries nothing.
package org.pjsip.pjsua;

public class pjsip_event {
}
