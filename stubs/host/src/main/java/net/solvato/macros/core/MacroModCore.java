// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.core;

import java.io.File;

public class MacroModCore {
    public static String lastServerName = "";

    private static final Macros macroManager = new Macros();

    public static Macros getMacroManager() {
        return macroManager;
    }

    /** Setting macros.dir, default "macros". */
    public static File getMacrosDirectory() {
        return new File(System.getProperty("macros.dir", "macros"));
    }
}
