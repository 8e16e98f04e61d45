/*
 * Holds the app's C2D_MESSAGE permission name as a constant for code to use.
 */
package com.nortalor.spidersolitaire;

public final class Manifest {

    public static final class permission {

        public static final java.lang.String C2D_MESSAGE = "com.nortalor.spidersolitaire.permission.C2D_MESSAGE";
    }

}
