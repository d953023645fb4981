/*
 * Compiles macro text into CloudScript actions. compile builds a processor with the given per-tick
 * limits and passes the text to the inherited compileMacro. The overridden parseStatement turns
 * each statement into a MacroAction: it strips an optional "target =" prefix, splits the rest into
 * a command name and raw params, and hands all three to CloudScriptAction.doparse.
 */
package com.ixrotro.modules.CloudScript.Core.Macros;

import com.ixrotro.modules.CloudScript.Core.CloudScriptAction;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.solvato.macros.core.MacroAction;
import net.solvato.macros.core.MacroActionProcessor;

/**
 * Compiles a CloudScript's statements through CloudScriptAction.doparse: "&var = name(params)"
 * stores the command's return value in the variable, and an unknown name gives the null action.
 */
public class CloudScriptMacroActionProcessor extends MacroActionProcessor {

    /**
     * The target is an optional @, an optional & or #, a letter or ~, then letters, digits, _ or
     * -, and an optional [] or [n], so "&out[2] = get(x)" gives "&out[2]" and "get(x)".
     */
    private static final Pattern assignmentPattern = Pattern.compile("^(@?[&#]?[a-z~][a-z0-9_\\-]*(?:\\[\\d*\\])?)\\s*=\\s*(.+)$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    protected CloudScriptMacroActionProcessor(int maxInstructionsPerTick, int maxExecutionTime) {
        super(maxInstructionsPerTick, maxExecutionTime);
    }

    public static CloudScriptMacroActionProcessor compile(String macro, int maxInstructionsPerTick, int maxExecutionTime) {
        CloudScriptMacroActionProcessor processor = new CloudScriptMacroActionProcessor(maxInstructionsPerTick, maxExecutionTime);
        processor.compileMacro(macro);
        return processor;
    }

    @Override
    protected MacroAction parseStatement(String statement) {
        String outVar = null;
        Matcher assignment = assignmentPattern.matcher(statement);
        if (assignment.matches()) {
            outVar = assignment.group(1);
            statement = assignment.group(2).trim();
        }
        Matcher action = statementPattern.matcher(statement);
        if (action.matches()) {
            return CloudScriptAction.doparse(this, action.group(1), action.group(2) != null ? action.group(2) : "", outVar);
        }
        // Text that the inherited pattern rejects goes whole as the name, with empty params.
        return CloudScriptAction.doparse(this, statement, "", outVar);
    }
}
