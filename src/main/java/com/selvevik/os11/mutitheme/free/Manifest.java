/*
 * Holds the app's custom message permission name as a constant for code that needs it.
 */
package com.selvevik.os11.mutitheme.free;

public final class Manifest {
    public static final class Permission {
        public static final String MESSAGE_PERMISSION = "com.selvevik.os11.mutitheme.free.permission.C2D_MESSAGE";
    }
}
