/*
 * Executes one parsed script line against the action processor's block stack. Stack-pop,
 * stack-push and conditional operators are treated as structural steps, and ordinary actions run
 * only when the current conditional state allows. When latent execution is allowed, a push
 * operator pushes an entry whether or not its block is entered, so the matching pop operator finds
 * an entry to close. Results from ordinary actions flow into handleReturnValue, which relays chat
 * messages and stores the value in the optional output variable.
 */
package com.ixrotro.modules.CloudScript.Core.Macros;

import net.solvato.macros.core.MacroAction;
import net.solvato.macros.scripting.ReturnValueChat;
import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.ScriptCore;
import net.solvato.macros.scripting.Variable;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroActionContext;
import net.solvato.macros.scripting.api.IMacroActionProcessor;
import net.solvato.macros.scripting.api.IMacroActionStackEntry;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IScriptAction;
import net.solvato.macros.scripting.api.IScriptActionProvider;
import net.solvato.macros.scripting.exceptions.ScriptException;
import net.solvato.macros.scripting.exceptions.ScriptExceptionStackOverflow;

public class CloudScriptMacroAction extends MacroAction {

    /**
     * Name of the variable that receives the action's result, which may contain variable
     * references expanded at store time; it is null when the line assigns nothing.
     */
    protected String outVar;

    public CloudScriptMacroAction(IMacroActionProcessor actionProcessor, IScriptAction action, String rawParams, String[] params, String outVar) {
        super(actionProcessor, action, rawParams, params);
        this.outVar = outVar;
    }

    public void refreshPermissions() {
    }

    /**
     * Returns true except on the push-pop path, where it returns the processor's popStack result.
     * When allowLatent is false, structural operators return true without touching the stack,
     * while ordinary actions still run.
     */
    public boolean execute(IMacroActionContext context, IMacro macro, boolean latent, boolean allowLatent) throws ScriptExceptionStackOverflow {
        IMacroActionStackEntry topmost = this.actionProcessor.getTopStackEntry();
        IScriptActionProvider provider = context.getProvider();
        if (this.action.isStackPopOperator()) {
            if (!allowLatent) {
                return true;
            }

            // With an empty stack, a pop operator has nothing to close and falls through to return
            // true.
            if (topmost != null) {
                if (topmost.isStackPushOperator()) {
                    if (topmost.canBePoppedBy(this)) {
                        ScriptAction.onActionSkipped();
                        topmost.executeStackPop(this.actionProcessor, context, macro, this);
                        return this.actionProcessor.popStack();
                    }
                } else if (topmost.isConditionalOperator()) {
                    // With a conditional on top, an else-style operator runs its else branch only
                    // if the else flag is not yet set, while a matching end operator pops the
                    // conditional instead.
                    boolean isElse = topmost.isConditionalElseOperator(this);
                    if (isElse) {
                        if (!topmost.getElseFlag()) {
                            ScriptAction.onActionSkipped();
                            this.action.executeConditionalElse(provider, macro, this, this.rawParams, this.params, topmost);
                        }
                    } else if (topmost.matchesConditionalOperator(this)) {
                        ScriptAction.onActionSkipped();
                        topmost.executeStackPop(this.actionProcessor, context, macro, this);
                        this.actionProcessor.popStack();
                    }
                }
            }
        } else if (this.action.isStackPushOperator()) {
            if (!allowLatent) {
                return true;
            }

            ScriptAction.onActionSkipped();
            // The block is entered only when the enclosing conditional state is true and the push
            // action agrees; because && short-circuits, executeStackPush is not called while that
            // state is false.
            if (this.actionProcessor.getConditionalExecutionState() && this.action.executeStackPush(provider, macro, this, this.rawParams, this.params)) {
                this.actionProcessor.pushStack(this, true);
            } else {
                // The -1 entry flagged false records an unentered block, so the matching pop
                // operator still has an entry to close.
                this.actionProcessor.pushStack(-1, this, false);
            }
        } else {
            if (this.action.isConditionalOperator()) {
                if (!allowLatent) {
                    return true;
                }

                ScriptAction.onActionSkipped();
                // The result of executeConditional is stored on the pushed entry, which the else
                // and end handling above later consults through topmost.
                boolean isElse = this.action.executeConditional(provider, macro, this, this.rawParams, this.params);
                this.actionProcessor.pushStack(-1, this, isElse);
            } else if (this.actionProcessor.getConditionalExecutionState()) {
                ScriptAction.onActionExecuted();
                IReturnValue returnValue = this.action.execute(provider, macro, this, this.rawParams, this.params);
                // A null result is accepted only when no output variable was requested; otherwise
                // the line fails with a ScriptException naming the action and the variable.
                if (returnValue != null) {
                    this.handleReturnValue(provider, macro, returnValue);
                } else if (this.outVar != null) {
                    throw new ScriptException(this.action.toString().toUpperCase() + " retorna um valor invalido e não pode definir a variavel " + this.outVar);
                }

                // Variable providers are updated after every executed action, including one that
                // returned null with no output variable.
                provider.updateVariableProviders(false);
                state = null;

            }
        }

        return true;
    }


    /**
     * The remote and local messages are handled independently, so a single return value can both
     * send a chat message and add a local one.
     */
    protected void handleReturnValue(IScriptActionProvider provider, IMacro macro, IReturnValue returnValue) throws ScriptException {
        if (returnValue.getRemoteMessage() != null) {
            provider.actionSendChatMessage(macro, this, returnValue.getRemoteMessage());
        }

        if (returnValue.getLocalMessage() != null) {
            provider.actionAddChatMessage(returnValue.getLocalMessage());
        }

        if (this.outVar != null) {
            // A chat-only return value cannot be stored, so assigning it to a variable fails with
            // a ScriptException that carries only the action name.
            if (returnValue instanceof ReturnValueChat) {
                throw new ScriptException(this.action.toString().toUpperCase());
            }

            // Expands variable references inside the target name before deciding whether it is a
            // plain variable or an array.
            String parsedOutVar = ScriptCore.parseVars(provider, macro, this.outVar, false);
            String subscriptVarName = Variable.getValidVariableOrArraySpecifier(parsedOutVar);
            if (!Variable.couldBeArraySpecifier(parsedOutVar) || subscriptVarName == null) {
                // The value is written as string, integer and boolean at once. Names that parse as
                // a valid array specifier get the value pushed onto that array.
                provider.setVariable(macro, parsedOutVar, returnValue.getString(), returnValue.getInteger(), returnValue.getBoolean());
            } else {
                // Only the string form is pushed onto the array; the integer and boolean forms are
                // not stored.
                provider.pushValueToArray(macro, subscriptVarName, returnValue.getString());
            }
        }

    }
}
