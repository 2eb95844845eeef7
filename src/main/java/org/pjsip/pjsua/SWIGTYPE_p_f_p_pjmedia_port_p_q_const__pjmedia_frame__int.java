package org.pjsip.pjsua;

public class SWIGTYPE_p_f_p_pjmedia_port_p_q_const__pjmedia_frame__int {
    private final long swigCPtr;

    protected SWIGTYPE_p_f_p_pjmedia_port_p_q_const__pjmedia_frame__int(long cPtr, boolean futureUse) {
        this.swigCPtr = cPtr;
    }

    protected SWIGTYPE_p_f_p_pjmedia_port_p_q_const__pjmedia_frame__int() {
        this.swigCPtr = 0;
    }

    protected static long getCPtr(SWIGTYPE_p_f_p_pjmedia_port_p_q_const__pjmedia_frame__int obj) {
        // Returns 0 instead of throwing when obj is null.
        return obj == null ? 0 : obj.swigCPtr;
    }
}
