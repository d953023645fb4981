package com.ixrotro.modules.CloudScript.ScriptActions;

import com.ixrotro.modules.CloudScript.Core.Macros.CloudScriptMacro;
import com.ixrotro.modules.CloudScript.Info.ModuleInfo;

import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.ScriptCore;
import net.solvato.macros.scripting.api.APIVersion;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IScriptActionProvider;
import net.solvato.macros.scripting.api.ReturnValue;

@APIVersion(ModuleInfo.API_VERSION)
public class ScriptActionReturn extends ScriptAction {
    public ScriptActionReturn() {

        super("return");
    }

    @Override
    public IReturnValue execute(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams,
                                String[] params) {
        String returnValue = params.length > 0 ? ScriptCore.parseVars(provider, macro, params[0], false) : null;
        if (macro instanceof CloudScriptMacro){
            ((CloudScriptMacro)macro).setMacroReturn(new ReturnValue(returnValue));
            provider.actionStopMacros(macro, macro.getID());
        }
        return null;
    }

    @Override
    public void onInit() {
        this.registerAction(this);
    }

}
