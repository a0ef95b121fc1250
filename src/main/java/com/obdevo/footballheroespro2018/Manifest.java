/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.obdevo.footballheroespro2018;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obdevo.footballheroespro2018.permission.C2D_MESSAGE";
    }
}
