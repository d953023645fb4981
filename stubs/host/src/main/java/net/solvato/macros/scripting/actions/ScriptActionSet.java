// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.scripting.actions;

import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.ScriptCore;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IScriptActionProvider;

/** set(name, value): sets a variable to the value, its variables expanded. */
public class ScriptActionSet extends ScriptAction {
    public ScriptActionSet() {
        super("set");
    }

    @Override
    public IReturnValue execute(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] params) {
        if (params.length > 1) {
            ScriptCore.setVariable(provider, macro, params[0], ScriptCore.parseVars(provider, macro, params[1], false));
        }
        return null;
    }
}
