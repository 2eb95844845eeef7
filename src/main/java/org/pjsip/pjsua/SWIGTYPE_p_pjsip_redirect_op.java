package org.pjsip.pjsua;

public class SWIGTYPE_p_pjsip_redirect_op {
    private final long swigCPtr;

    protected SWIGTYPE_p_pjsip_redirect_op(long cPtr, boolean futureUse) {
        this.swigCPtr = cPtr;
    }

    protected SWIGTYPE_p_pjsip_redirect_op() {
        this.swigCPtr = 0;
    }

    protected static long getCPtr(SWIGTYPE_p_pjsip_redirect_op obj) {
        // A null wrapper is read as address 0.
        return obj == null ? 0 : obj.swigCPtr;
    }
}
