// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.scripting.api;

public interface IScriptAction extends IMacrosAPIModule {
    boolean canExecuteNow(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] params);

    IReturnValue execute(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] params);

    boolean isStackPushOperator();

    boolean isStackPopOperator();

    boolean isConditionalOperator();

    boolean executeStackPush(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] params);

    boolean executeConditional(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] params);

    void executeConditionalElse(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] params, IMacroActionStackEntry top);

    /** Called by the host on every game tick. */
    int onTick(IScriptActionProvider provider);
}
