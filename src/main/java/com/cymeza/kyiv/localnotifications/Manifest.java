/*
 * Holds one permission name string, nested under a permission class.
 */
package com.cymeza.kyiv.localnotifications;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.cymeza.heroes.permission.C2D_MESSAGE";
    }
}
