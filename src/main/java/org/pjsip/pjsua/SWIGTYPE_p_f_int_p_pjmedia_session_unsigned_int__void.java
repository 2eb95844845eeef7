/*
 * Wraps a native address in a long so Java code can pass it around as an opaque, typed handle.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_f_int_p_pjmedia_session_unsigned_int__void {
    private final long swigCPtr;

    protected SWIGTYPE_p_f_int_p_pjmedia_session_unsigned_int__void(long cPtr, boolean futureUse) {
        this.swigCPtr = cPtr;
    }

    protected SWIGTYPE_p_f_int_p_pjmedia_session_unsigned_int__void() {
        this.swigCPtr = 0;
    }

    protected static long getCPtr(SWIGTYPE_p_f_int_p_pjmedia_session_unsigned_int__void obj) {
        // A null handle maps to address 0.
        return obj == null ? 0 : obj.swigCPtr;
    }
}
