package com.ixrotro.modules.CloudScript.ScriptActions;

import com.ixrotro.modules.CloudScript.Core.CloudScriptCore;
import com.ixrotro.modules.CloudScript.Info.ModuleInfo;

import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.ScriptCore;
import net.solvato.macros.scripting.api.APIVersion;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IScriptActionProvider;

@APIVersion(ModuleInfo.API_VERSION)
public class ScriptActionSendMessage extends ScriptAction {

    public ScriptActionSendMessage()
    {

        super("sendmessage");
    }

    @Override
    public boolean isThreadSafe() { return false; }

    @Override
    public IReturnValue execute(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] params)
    {

        if (params.length>1){
            String Channel = ScriptCore.parseVars(provider, macro, params[0], false);
            String Message = ScriptCore.parseVars(provider, macro, params[1], false);
            CloudScriptCore.getInstance().sendMessage(Channel,Message);
            return null;
        }

        return null;
    }

    @Override
    public void onInit()
    {
        this.registerAction(this);
    }

}
