package com.ixrotro.modules.CloudScript.Core.Macros;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.solvato.macros.scripting.ScriptCore;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IScriptActionProvider;
import net.solvato.macros.scripting.api.IVariableProvider;

/**
 * The extra params of a call, expanded in the calling macro when it is made: params[i] is
 * %PARAM&lt;i&gt;% for each i from the first index on.
 */
public class CloudScriptVariableProvider implements IVariableProvider {

    private final Map<String, String> variables = new LinkedHashMap<>();

    public CloudScriptVariableProvider(String[] params, int firstIndex, IScriptActionProvider provider, IMacro macro) {
        for (int i = firstIndex; i < params.length; i++) {
            variables.put("PARAM" + i, ScriptCore.parseVars(provider, macro, params[i], false));
        }
    }

    public void updateVariables(boolean clock) {
    }

    public Object getVariable(String variableName) {
        return variables.get(variableName);
    }

    public Set<String> getVariables() {
        return variables.keySet();
    }

    public void onInit() {
    }
}
