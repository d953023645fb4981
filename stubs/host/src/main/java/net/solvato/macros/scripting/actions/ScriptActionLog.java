// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.scripting.actions;

import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.ScriptCore;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IScriptActionProvider;

/** log(text): shows the text, its variables expanded, in chat. */
public class ScriptActionLog extends ScriptAction {
    public ScriptActionLog() {
        super("log");
    }

    @Override
    public IReturnValue execute(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] params) {
        provider.actionAddChatMessage(ScriptCore.parseVars(provider, macro, String.join(",", params), false));
        return null;
    }
}
