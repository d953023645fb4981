/*
 * Registers a script action named "cloudstore" that asks the CloudScript core to request the macro
 * store whenever a macro runs it; onInit registers the action with the scripting engine.
 */
package com.ixrotro.modules.CloudScript.ScriptActions;

import com.ixrotro.modules.CloudScript.Core.CloudScriptCore;
import com.ixrotro.modules.CloudScript.Info.ModuleInfo;

import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.api.APIVersion;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IScriptActionProvider;

@APIVersion( ModuleInfo.API_VERSION )
public class ScriptActionCloudStore extends ScriptAction {
    public ScriptActionCloudStore() {
        super( "cloudstore" );
    }

    @Override
    public IReturnValue execute( IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] params ) {
        // No parameters are read, and the request's outcome is not passed back, so the action
        // always returns null.
        CloudScriptCore.getInstance().RequestMacroStore();
        return null;
    }

    @Override
    public void onInit() {
        registerAction( this );
    }
}
