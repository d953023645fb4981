// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.interfaces;

import net.solvato.macros.scripting.api.IVariableProvider;

public interface IMacroEventVariableProvider extends IVariableProvider {
    void initInstance(String[] instanceVariables);
}
