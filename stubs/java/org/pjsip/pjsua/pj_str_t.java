// Stand-in for pjsua's string type (see pjsua.java): a Java string.
package org.pjsip.pjsua;

public class pj_str_t {
    private final String ptr;

    pj_str_t(String ptr) {
        this.ptr = ptr == null ? "" : ptr;
    }

    public String getPtr() {
        return ptr;
    }
}
