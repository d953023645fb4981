// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.scripting.exceptions;

public class ScriptException extends RuntimeException {
    public ScriptException(String message) {
        super(message);
    }
}
