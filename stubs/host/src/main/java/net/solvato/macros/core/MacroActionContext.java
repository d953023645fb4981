// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.core;

import net.solvato.macros.scripting.api.IMacroActionContext;
import net.solvato.macros.scripting.api.IScriptActionProvider;
import net.solvato.macros.scripting.api.IVariableProvider;

class MacroActionContext implements IMacroActionContext {
    private final IScriptActionProvider provider;
    private final IVariableProvider variableProvider;

    MacroActionContext(IScriptActionProvider provider, IVariableProvider variableProvider) {
        this.provider = provider;
        this.variableProvider = variableProvider;
    }

    public IScriptActionProvider getProvider() {
        return provider;
    }

    public IVariableProvider getVariableProvider() {
        return variableProvider;
    }
}
