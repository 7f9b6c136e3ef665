/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.alrerel.explorer.manager;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.alrerel.explorer.manager.permission.C2D_MESSAGE";
    }
}
