/*
 * Holds this app's C2D_MESSAGE permission name as a constant string.
 */
package vn.p.baohaspanamdinh;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="vn.p.baohaspanamdinh.permission.C2D_MESSAGE";
    }
}
