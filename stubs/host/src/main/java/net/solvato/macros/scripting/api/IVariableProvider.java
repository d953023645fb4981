// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.scripting.api;

import java.util.Set;

public interface IVariableProvider extends IMacrosAPIModule {
    void updateVariables(boolean clock);

    Object getVariable(String variableName);

    Set<String> getVariables();
}
