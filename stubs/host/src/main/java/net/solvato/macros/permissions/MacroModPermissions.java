// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.permissions;

public class MacroModPermissions {
    /** A single-player world grants every permission. */
    public static boolean hasPermission(String permission) {
        return true;
    }
}
