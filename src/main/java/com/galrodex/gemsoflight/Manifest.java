package com.galrodex.gemsoflight;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Generated from the manifest. Change the declaration there, not this constant.
         */
        public static final String C2D_MESSAGE="com.galrodex.gemsoflight.permission.C2D_MESSAGE";
    }
}
