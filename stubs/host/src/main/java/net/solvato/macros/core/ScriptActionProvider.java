// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.solvato.macros.compatibility.AbstractionLayer;
import net.solvato.macros.scripting.VariableProviderPlayer;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IScriptActionProvider;
import net.solvato.macros.scripting.api.IVariableProvider;

/** What commands may do to the host. Names starting with @ are global, others the macro's own. */
public class ScriptActionProvider implements IScriptActionProvider {
    private static final Pattern arrayElement = Pattern.compile("^(.+)\\[(\\d+)\\]$");

    private final Macros macros;
    private final Map<String, Object> globals = new ConcurrentHashMap<>();
    private final Map<String, List<String>> globalArrays = new ConcurrentHashMap<>();

    ScriptActionProvider(Macros macros) {
        this.macros = macros;
    }

    public void actionAddChatMessage(String message) {
        AbstractionLayer.addChatMessage(message);
    }

    public void actionSendChatMessage(IMacro macro, IMacroAction instance, String message) {
        System.out.println("[Say] " + message);
    }

    public void actionStopMacros(IMacro macro, int macroId) {
        macros.stopMacros(macroId);
    }

    /** &amp;name holds the string, #name the number, any other name the flag. */
    public void setVariable(IMacro macro, String variableName, String variableValue, int intValue, boolean boolValue) {
        String key = variableName.toLowerCase();
        String type = key.startsWith("@") ? key.substring(1) : key;
        variables(macro, key).put(key, type.startsWith("&") ? variableValue : type.startsWith("#") ? (Object) intValue : (Object) boolValue);
    }

    /** The host's variables are read when they are expanded. */
    public void updateVariableProviders(boolean clock) {
    }

    public int getArraySize(IMacro macro, String arrayName) {
        return array(macro, arrayName).size();
    }

    public Object getArrayElement(IMacro macro, String arrayName, int offset) {
        List<String> array = array(macro, arrayName);
        return offset >= 0 && offset < array.size() ? array.get(offset) : null;
    }

    public void clearArray(IMacro macro, String arrayName) {
        array(macro, arrayName).clear();
    }

    public void pushValueToArray(IMacro macro, String arrayName, String value) {
        array(macro, arrayName).add(value);
    }

    /** %name%: an array element, a variable, the macro's variable provider, then the host's own. */
    public Object getVariable(IMacro macro, String name) {
        Matcher element = arrayElement.matcher(name);
        if (element.matches()) {
            return getArrayElement(macro, element.group(1), Integer.parseInt(element.group(2)));
        }
        String key = name.toLowerCase();
        Object value = variables(macro, key).get(key);
        IVariableProvider macroVariables = macro instanceof Macro ? ((Macro) macro).context.getVariableProvider() : null;
        if (value == null && macroVariables != null) {
            value = macroVariables.getVariable(name);
        }
        if (value != null) {
            return value;
        }
        switch (name) {
            case "GUI":
                return VariableProviderPlayer.getNameOfCurrentGuiScreen();
            case "SERVER":
                return AbstractionLayer.isMultiplayerWorld() ? MacroModCore.lastServerName : "SP";
            case "KEY_UP":
                return macros.isKeyDown(200);
            case "KEY_DOWN":
                return macros.isKeyDown(208);
            default:
                return null;
        }
    }

    private Map<String, Object> variables(IMacro macro, String key) {
        return key.startsWith("@") || !(macro instanceof Macro) ? globals : ((Macro) macro).variables;
    }

    private List<String> array(IMacro macro, String arrayName) {
        String key = arrayName.toLowerCase();
        Map<String, List<String>> arrays = key.startsWith("@") || !(macro instanceof Macro) ? globalArrays : ((Macro) macro).arrays;
        return arrays.computeIfAbsent(key, name -> new ArrayList<>());
    }
}
