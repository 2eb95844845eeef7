package org.pjsip.pjsua;

public class SWIGTYPE_p_pjsip_timer_setting {
    private final long swigCPtr;

    protected SWIGTYPE_p_pjsip_timer_setting(long cPtr, boolean futureUse) {
        // The second argument is unused.
        this.swigCPtr = cPtr;
    }

    protected SWIGTYPE_p_pjsip_timer_setting() {
        this.swigCPtr = 0;
    }

    protected static long getCPtr(SWIGTYPE_p_pjsip_timer_setting obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }
}
