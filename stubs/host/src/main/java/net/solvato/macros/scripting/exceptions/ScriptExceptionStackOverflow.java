// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.scripting.exceptions;

public class ScriptExceptionStackOverflow extends ScriptException {
    public ScriptExceptionStackOverflow(String message) {
        super(message);
    }
}
