// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.scripting.api;

public interface IMacroActionStackEntry {
    boolean isStackPushOperator();

    boolean canBePoppedBy(IMacroAction action);

    void executeStackPop(IMacroActionProcessor processor, IMacroActionContext context, IMacro macro, IMacroAction popAction);

    boolean isConditionalOperator();

    boolean isConditionalElseOperator(IMacroAction action);

    boolean getElseFlag();

    boolean matchesConditionalOperator(IMacroAction action);
}
