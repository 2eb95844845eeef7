package org.pjsip.pjsua;

public class SWIGTYPE_p_pj_stun_nat_detect_result {
    private final long swigCPtr;

    protected SWIGTYPE_p_pj_stun_nat_detect_result(long cPtr, boolean futureUse) {
        this.swigCPtr = cPtr;
    }

    protected SWIGTYPE_p_pj_stun_nat_detect_result() {
        this.swigCPtr = 0;
    }

    protected static long getCPtr(SWIGTYPE_p_pj_stun_nat_detect_result obj) {
        // A null argument yields 0.
        return obj == null ? 0 : obj.swigCPtr;
    }
}
