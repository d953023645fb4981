// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.scripting.api;

public interface IScriptActionProvider {
    void actionAddChatMessage(String message);

    void actionSendChatMessage(IMacro macro, IMacroAction instance, String message);

    void actionStopMacros(IMacro macro, int macroId);

    void setVariable(IMacro macro, String variableName, String variableValue, int intValue, boolean boolValue);

    void updateVariableProviders(boolean clock);

    int getArraySize(IMacro macro, String arrayName);

    Object getArrayElement(IMacro macro, String arrayName, int offset);

    void clearArray(IMacro macro, String arrayName);

    void pushValueToArray(IMacro macro, String arrayName, String value);
}
