package com.admin.linkedphone;

//* Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Constant for the package's C2D_MESSAGE permission name.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.admin.linkedphone.permission.C2D_MESSAGE";
    }
}
