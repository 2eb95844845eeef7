package org.pjsip.pjsua;

public class SWIGTYPE_p_pjrpid_element {
    private final long swigCPtr;

    protected SWIGTYPE_p_pjrpid_element(long cPtr, boolean futureUse) {
        this.swigCPtr = cPtr;
    }

    protected SWIGTYPE_p_pjrpid_element() {
        // Equivalent to wrapping address 0.
        this.swigCPtr = 0;
    }

    protected static long getCPtr(SWIGTYPE_p_pjrpid_element obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }
}
