/*
 * Holds the C2D_MESSAGE permission name for this package.
 */
package com.melbera.a21905973a;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melbera.a21905973a.permission.C2D_MESSAGE";
    }
}
