// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.scripting.actions;

import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.ScriptCore;
import net.solvato.macros.scripting.Variable;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IScriptActionProvider;

/** push(array[], value): appends the value, its variables expanded, to the array. */
public class ScriptActionPush extends ScriptAction {
    public ScriptActionPush() {
        super("push");
    }

    @Override
    public IReturnValue execute(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] params) {
        String arrayName = params.length > 1 ? Variable.getValidVariableOrArraySpecifier(params[0]) : null;
        if (arrayName != null) {
            provider.pushValueToArray(macro, arrayName, ScriptCore.parseVars(provider, macro, params[1], false));
        }
        return null;
    }
}
