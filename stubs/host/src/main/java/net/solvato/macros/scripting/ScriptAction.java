// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.scripting;

import java.util.ArrayList;
import java.util.List;

import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IMacroActionStackEntry;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IScriptAction;
import net.solvato.macros.scripting.api.IScriptActionProvider;

/** A script command: its name is what scripts call it by. */
public class ScriptAction extends ScriptActionBase implements IScriptAction {
    private static final ScriptAction nullAction = new ScriptAction("null");

    protected final String actionName;

    public ScriptAction(String actionName) {
        this.actionName = actionName;
    }

    public static void registerAction(IScriptAction action) {
        synchronized (actions) {
            actions.put(action.toString().toLowerCase(), action);
        }
    }

    /** The registered command of that name, or the null action. */
    public static IScriptAction lookupAction(String name) {
        synchronized (actions) {
            IScriptAction action = actions.get(name.toLowerCase());
            return action != null ? action : nullAction;
        }
    }

    public static List<IScriptAction> getActions() {
        synchronized (actions) {
            return new ArrayList<>(actions.values());
        }
    }

    public static IScriptAction getNullAction() {
        return nullAction;
    }

    /** The stand-in counts no instructions. */
    public static void onActionSkipped() {
    }

    public static void onActionExecuted() {
    }

    /**
     * Splits text on separator outside double quotes, keeping each piece as written (trimmed).
     */
    public static List<String> split(String text, char separator) {
        List<String> pieces = new ArrayList<>();
        StringBuilder piece = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == '\\' && quoted && i + 1 < text.length()) {
                piece.append(c);
                c = text.charAt(++i);
            } else if (c == separator && !quoted) {
                pieces.add(piece.toString().trim());
                piece.setLength(0);
                continue;
            }
            piece.append(c);
        }
        if (piece.toString().trim().length() > 0 || !pieces.isEmpty()) {
            pieces.add(piece.toString().trim());
        }
        return pieces;
    }

    /**
     * Splits params on separator; each param loses its surrounding quotes (the first param's are
     * firstParamQuote, 0 for none) and escapes. rawParams gets separator + each param as written.
     */
    public static String[] tokenize(String params, char separator, char firstParamQuote, char quote, char escape, StringBuilder rawParams) {
        List<String> pieces = split(params, separator);
        String[] tokens = new String[pieces.size()];
        for (int i = 0; i < tokens.length; i++) {
            String raw = pieces.get(i);
            rawParams.append(separator).append(raw);
            char q = i == 0 ? firstParamQuote : quote;
            if (q != 0 && raw.length() > 1 && raw.charAt(0) == q && raw.charAt(raw.length() - 1) == q) {
                raw = raw.substring(1, raw.length() - 1).replace(escape + "" + q, "" + q).replace(escape + "" + escape, "" + escape);
            }
            tokens[i] = raw;
        }
        return tokens;
    }

    public boolean isThreadSafe() {
        return true;
    }

    public boolean canExecuteNow(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] params) {
        return true;
    }

    public IReturnValue execute(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] params) {
        return null;
    }

    public boolean isStackPushOperator() {
        return false;
    }

    public boolean isStackPopOperator() {
        return false;
    }

    public boolean isConditionalOperator() {
        return false;
    }

    public boolean executeStackPush(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] params) {
        return false;
    }

    public boolean executeConditional(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] params) {
        return false;
    }

    public void executeConditionalElse(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] params, IMacroActionStackEntry top) {
    }

    public void onInit() {
    }

    public int onTick(IScriptActionProvider provider) {
        return 0;
    }

    @Override
    public String toString() {
        return actionName;
    }
}
