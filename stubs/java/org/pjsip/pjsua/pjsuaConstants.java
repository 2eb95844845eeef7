// Stand-in for the constants of the native SIP engine pjsua (see pjsua.java): the one the program reads.
package org.pjsip.pjsua;

public interface pjsuaConstants {
    int PJ_SUCCESS = 0;
}
