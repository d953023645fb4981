// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.core;

public class MacroModSettings {
    public static int maxInstructionsPerTick = 100;
    /** Milliseconds a macro may run in one tick. */
    public static int maxExecutionTime = 100;
    public static boolean templateDebounceEnabled = true;
    public static int templateDebounceTicks = 5;
}
