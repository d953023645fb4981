// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.scripting.api;

public interface IMacroActionProcessor {
    IMacroActionStackEntry getTopStackEntry();

    boolean popStack();

    void pushStack(IMacroAction action, boolean conditionalState);

    void pushStack(int pointer, IMacroAction action, boolean conditionalState);

    boolean getConditionalExecutionState();
}
