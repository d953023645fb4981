// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.interfaces;

public interface IMacroParamTarget {
    String getPrompt();

    String getTargetString();

    void setTargetString(String value);

    /** Called by the prompt screen when it closes. */
    void onCompleted(boolean success);
}
