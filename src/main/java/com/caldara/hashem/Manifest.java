/*
 * Declares three custom permission names as string constants, each prefixed with
 * com.caldara.hashem.permission, inside a nested permission class.
 */
package com.caldara.hashem;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.caldara.hashem.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.caldara.hashem.permission.MAPS_RECEIVE";
        public static final String UA_DATA="com.caldara.hashem.permission.UA_DATA";
    }
}
