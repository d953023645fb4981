// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.console;

public class Log {
    public static void info(String message) {
        System.out.println("[Log] " + message);
    }
}
