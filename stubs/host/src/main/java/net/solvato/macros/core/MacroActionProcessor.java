// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IMacroActionContext;
import net.solvato.macros.scripting.api.IMacroActionProcessor;
import net.solvato.macros.scripting.api.IMacroActionStackEntry;

/**
 * Compiles the $${ ... }$$ blocks of a macro's text (statements split on ';', each "name" or
 * "name(params)") and plays them, a statement after another, waiting on canExecuteNow.
 */
public class MacroActionProcessor implements IMacroActionProcessor {
    protected static final Pattern statementPattern = Pattern.compile("^([a-z_]+)\\s*(?:\\((.*)\\))?$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    protected final List<MacroAction> actions = new ArrayList<>();
    private final Deque<StackEntry> stack = new ArrayDeque<>();
    private final int maxInstructionsPerTick;
    private final int maxExecutionTime;
    private int pointer;

    protected MacroActionProcessor(int maxInstructionsPerTick, int maxExecutionTime) {
        this.maxInstructionsPerTick = maxInstructionsPerTick;
        this.maxExecutionTime = maxExecutionTime;
    }

    public static MacroActionProcessor compile(String macro, int maxInstructionsPerTick, int maxExecutionTime) {
        MacroActionProcessor processor = new MacroActionProcessor(maxInstructionsPerTick, maxExecutionTime);
        processor.compileMacro(macro);
        return processor;
    }

    /** Each $${ ... }$$ block (a }$$ inside double quotes does not end it) is split into statements. */
    protected void compileMacro(String macro) {
        String text = macro == null ? "" : macro;
        for (int start = text.indexOf("$${"); start >= 0; start = text.indexOf("$${", start)) {
            int end = -1;
            boolean quoted = false;
            for (int i = start + 3; i < text.length() && end < 0; i++) {
                if (text.charAt(i) == '"') {
                    quoted = !quoted;
                } else if (quoted && text.charAt(i) == '\\') {
                    i++;
                } else if (!quoted && text.startsWith("}$$", i)) {
                    end = i;
                }
            }
            if (end < 0) {
                return;
            }
            for (String statement : ScriptAction.split(text.substring(start + 3, end), ';')) {
                if (!statement.isEmpty()) {
                    actions.add(parseStatement(statement));
                }
            }
            start = end + 3;
        }
    }

    /** name or name(params); an unknown name gives the null action. */
    protected MacroAction parseStatement(String statement) {
        Matcher matcher = statementPattern.matcher(statement);
        String name = matcher.matches() ? matcher.group(1) : statement;
        StringBuilder rawParams = new StringBuilder();
        String[] params = ScriptAction.tokenize(matcher.matches() && matcher.group(2) != null ? matcher.group(2) : "", ',', '"', '"', '\\', rawParams);
        return new MacroAction(this, ScriptAction.lookupAction(name), rawParams.length() > 0 ? rawParams.substring(1) : "", params);
    }

    /** True while statements are left; a killed macro stops before its next statement. */
    public boolean execute(IMacro macro, IMacroActionContext context, boolean stop, boolean nextTick, boolean clock) {
        long start = System.currentTimeMillis();
        for (int count = 0; !stop && pointer < actions.size(); count++) {
            if (count >= maxInstructionsPerTick || System.currentTimeMillis() - start > maxExecutionTime) {
                return true;
            }
            MacroAction action = actions.get(pointer);
            if (!action.canExecuteNow(context, macro)) {
                return true;
            }
            action.execute(context, macro, false, true);
            pointer++;
            if (((Macro) macro).killed) {
                return false;
            }
        }
        return false;
    }

    public void refreshPermissions() {
        for (MacroAction action : actions) {
            action.refreshPermissions();
        }
    }

    public IMacroActionStackEntry getTopStackEntry() {
        return stack.peek();
    }

    public boolean popStack() {
        stack.pop();
        return true;
    }

    public void pushStack(IMacroAction action, boolean conditionalState) {
        pushStack(pointer, action, conditionalState);
    }

    public void pushStack(int pointer, IMacroAction action, boolean conditionalState) {
        stack.push(new StackEntry((MacroAction) action, conditionalState));
    }

    /** False inside a block whose condition failed. */
    public boolean getConditionalExecutionState() {
        for (StackEntry entry : stack) {
            if (!entry.active) {
                return false;
            }
        }
        return true;
    }

    /** An open block. The stand-in has no block commands of its own (if, do, ...). */
    private static class StackEntry implements IMacroActionStackEntry {
        final MacroAction action;
        final boolean active;

        StackEntry(MacroAction action, boolean active) {
            this.action = action;
            this.active = active;
        }

        public boolean isStackPushOperator() {
            return action.action.isStackPushOperator();
        }

        public boolean canBePoppedBy(IMacroAction popAction) {
            return ((MacroAction) popAction).action.isStackPopOperator();
        }

        public void executeStackPop(IMacroActionProcessor processor, IMacroActionContext context, IMacro macro, IMacroAction popAction) {
        }

        public boolean isConditionalOperator() {
            return action.action.isConditionalOperator();
        }

        public boolean isConditionalElseOperator(IMacroAction other) {
            return false;
        }

        public boolean getElseFlag() {
            return active;
        }

        public boolean matchesConditionalOperator(IMacroAction other) {
            return ((MacroAction) other).action.isStackPopOperator();
        }
    }
}
