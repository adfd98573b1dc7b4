/*
 * Names the app's C2D_MESSAGE permission string as a constant.
 */
package com.peldeno.neolife;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.peldeno.neolife.permission.C2D_MESSAGE";
    }
}
