/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package au.com.garvavo.asian;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="au.com.garvavo.asian.permission.C2D_MESSAGE";
    }
}
