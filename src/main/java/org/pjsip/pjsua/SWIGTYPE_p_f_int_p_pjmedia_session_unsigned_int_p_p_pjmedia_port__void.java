package org.pjsip.pjsua;

public class SWIGTYPE_p_f_int_p_pjmedia_session_unsigned_int_p_p_pjmedia_port__void {
    private final long swigCPtr;

    protected SWIGTYPE_p_f_int_p_pjmedia_session_unsigned_int_p_p_pjmedia_port__void(long cPtr, boolean futureUse) {
        // The boolean argument is ignored, and only cPtr is stored.
        this.swigCPtr = cPtr;
    }

    protected SWIGTYPE_p_f_int_p_pjmedia_session_unsigned_int_p_p_pjmedia_port__void() {
        this.swigCPtr = 0;
    }

    protected static long getCPtr(SWIGTYPE_p_f_int_p_pjmedia_session_unsigned_int_p_p_pjmedia_port__void obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }
}
