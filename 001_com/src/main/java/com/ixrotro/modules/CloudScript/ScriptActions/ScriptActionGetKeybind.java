package com.ixrotro.modules.CloudScript.ScriptActions;

import com.ixrotro.modules.CloudScript.Info.ModuleInfo;

import net.solvato.macros.core.MacroModCore;
import net.solvato.macros.core.MacroTemplate;
import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.ScriptCore;
import net.solvato.macros.scripting.api.APIVersion;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IScriptActionProvider;

@APIVersion(ModuleInfo.API_VERSION)
public class ScriptActionGetKeybind extends ScriptAction {

    public boolean isThreadSafe() {
        return false;
    }

    public ScriptActionGetKeybind() {

        super("getkeybind");
    }


    @Override
    public IReturnValue execute(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams,
                                String[] params) {
        if (params.length > 1) {

            String key = ScriptCore.parseVars(provider, macro, params[0], false);
            String variableName = ScriptCore.parseVars(provider, macro, params[1], false).toLowerCase();
            int id = ScriptCore.tryParseInt(key, -1);
            MacroTemplate Template =  MacroModCore.getMacroManager().getMacroTemplate(id, true);
            ScriptCore.setVariable(provider, macro, variableName, Template.getKeyDownMacro());
            return null;
        }

        return null;
    }

    @Override
    public void onInit() {

        this.registerAction(this);
    }

}
