package com.meltaria.voip;

/** Fake manifest class to reference permission we want to check */
public final class Manifest {
    /**
     * The nested class name mirrors the layout of the generated Manifest.permission.
     */
    public static final class permission {
        public static final String TRIBM_SERVICE="com.meltaria.voip.im.TRIBM_SERVICE";
    }
}
