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
public class ScriptActionSetKeybind extends ScriptAction {

    public boolean isThreadSafe() {
        return false;
    }

    public ScriptActionSetKeybind() {

        super("setkeybind");
    }


    @Override
    public IReturnValue execute(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams,
                                String[] params) {
        if (params.length > 1) {

            String key = ScriptCore.parseVars(provider, macro, params[0], false);
            String content = ScriptCore.parseVars(provider, macro, params[1], false);
            int id = ScriptCore.tryParseInt(key, -999);
            MacroTemplate Template =  MacroModCore.getMacroManager().getMacroTemplate(id, true);
            Template.setKeyDownMacro(content);
            return null;
        }

        return null;
    }

    @Override
    public void onInit() {

        this.registerAction(this);
    }

}
