// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.scripting;

import java.util.HashMap;

import net.solvato.macros.scripting.api.IScriptAction;

public abstract class ScriptActionBase {
    /** Registered commands by name. */
    protected static final HashMap<String, IScriptAction> actions = new HashMap<>();
}
