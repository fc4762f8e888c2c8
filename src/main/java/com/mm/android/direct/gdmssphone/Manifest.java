/*
 * Holds this app's C2D_MESSAGE permission name as a string constant for use in code.
 */
package com.mm.android.direct.gdmssphone;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=""
                +"com.mm.android.direct.g_CMOB_XU.permission.C2D_MESSAGE";
    }
}
