/*
 * Holds the app's permission name string for cloud-to-device messages.
 */
package com.talvaza.invoice;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.talvaza.invoice.permission.C2D_MESSAGE";
    }
}
