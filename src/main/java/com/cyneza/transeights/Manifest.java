/*
 * Holds two custom permission names under this package as string constants.
 */
package com.cyneza.transeights;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cyneza.transeights.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.cyneza.transeights.permission.MAPS_RECEIVE";
    }
}
