/*
 * Holds the permission name required of senders of the display-message broadcast.
 */
package com.galrador.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.galrador.android.permission.C2D_MESSAGE";
    }
}
