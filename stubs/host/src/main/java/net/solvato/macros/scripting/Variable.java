// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.scripting;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Variable names: &amp;string, #number or a plain flag, with @ in front for globals; arrays end in [] or [n]. */
public class Variable {
    private static final Pattern variableOrArray = Pattern.compile("^(@?[&#]?[a-z~][a-z0-9_\\-]*)(\\[\\d*\\])?$", Pattern.CASE_INSENSITIVE);

    public static String getValidVariableOrArraySpecifier(String name) {
        Matcher matcher = variableOrArray.matcher(name.trim());
        return matcher.matches() ? matcher.group(1) : null;
    }

    public static boolean couldBeArraySpecifier(String name) {
        return name.contains("[") && name.trim().endsWith("]");
    }
}
