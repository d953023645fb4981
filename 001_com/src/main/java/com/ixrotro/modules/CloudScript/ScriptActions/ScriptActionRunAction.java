/*
 * Defines a script action that, when run from a macro other than a CloudScriptMacro, posts a chat
 * warning; every call returns null.
 */
package com.ixrotro.modules.CloudScript.ScriptActions;

import com.ixrotro.modules.CloudScript.Core.Macros.CloudScriptMacro;
import com.ixrotro.modules.CloudScript.Info.ModuleInfo;

import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.api.APIVersion;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IScriptActionProvider;

@APIVersion(ModuleInfo.API_VERSION)
public class ScriptActionRunAction extends ScriptAction {

	public ScriptActionRunAction() {
		super("action");
	}

	@Override
	public boolean isThreadSafe()
    {
        return false;
    }
	
	@Override
	public IReturnValue execute(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] params) {
		// Only the warning depends on this check, and both branches fall through to the same null
		// return.
		if(!(macro instanceof CloudScriptMacro))
		{
			provider.actionAddChatMessage("§f[§9§l§oCloud§c§l§oScript§f] Este Comando nao pode ser executado fora de um CloudScript");
		}
		return null;
	}

	@Override
	public void onInit() {
		// The action registers its own instance when initialised.
		this.registerAction(this);
	}
	
}
