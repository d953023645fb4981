// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.scripting;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.solvato.macros.core.ScriptActionProvider;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IScriptActionProvider;

public class ScriptCore {
    private static final Pattern variable = Pattern.compile("%([^%\\s]+)%");

    /** Expands each %NAME% that the macro, its variable provider or the host knows; others stay. */
    public static String parseVars(IScriptActionProvider provider, IMacro macro, String text, boolean quoteStrings) {
        Matcher matcher = variable.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            Object value = ((ScriptActionProvider) provider).getVariable(macro, matcher.group(1));
            String replacement = value == null ? matcher.group() : String.valueOf(value);
            if (value instanceof String && quoteStrings) {
                replacement = "\"" + replacement + "\"";
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public static void setVariable(IScriptActionProvider provider, IMacro macro, String variableName, String variableValue) {
        int intValue = tryParseInt(variableValue, 0);
        provider.setVariable(macro, variableName, variableValue, intValue, "true".equalsIgnoreCase(variableValue) || intValue != 0);
    }

    public static void setVariable(IScriptActionProvider provider, IMacro macro, String variableName, int variableValue) {
        provider.setVariable(macro, variableName, String.valueOf(variableValue), variableValue, variableValue != 0);
    }

    public static int tryParseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long tryParseLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float tryParseFloat(String value, float defaultValue) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** "~n" is relative to source, anything else absolute. */
    public static int tryParseIntOffset(String value, int defaultValue, int source) {
        if (value.startsWith("~")) {
            return source + tryParseInt(value.substring(1).isEmpty() ? "0" : value.substring(1), 0);
        }
        return tryParseInt(value, defaultValue);
    }
}
