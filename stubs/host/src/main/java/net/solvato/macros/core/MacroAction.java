// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.core;

import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IMacroActionContext;
import net.solvato.macros.scripting.api.IMacroActionProcessor;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IScriptAction;
import net.solvato.macros.scripting.api.IScriptActionProvider;
import net.solvato.macros.scripting.exceptions.ScriptException;

/** One compiled statement: a command with its params. */
public class MacroAction implements IMacroAction {
    protected IMacroActionProcessor actionProcessor;
    protected IScriptAction action;
    protected String rawParams;
    protected String[] params;
    protected Object state;

    public MacroAction(IMacroActionProcessor actionProcessor, IScriptAction action, String rawParams, String[] params) {
        this.actionProcessor = actionProcessor;
        this.action = action;
        this.rawParams = rawParams;
        this.params = params;
    }

    public boolean canExecuteNow(IMacroActionContext context, IMacro macro) {
        return this.action.canExecuteNow(context.getProvider(), macro, this, this.rawParams, this.params);
    }

    public boolean execute(IMacroActionContext context, IMacro macro, boolean latent, boolean allowLatent) {
        IScriptActionProvider provider = context.getProvider();
        if (this.actionProcessor.getConditionalExecutionState()) {
            ScriptAction.onActionExecuted();
            IReturnValue returnValue = this.action.execute(provider, macro, this, this.rawParams, this.params);
            if (returnValue != null) {
                this.handleReturnValue(provider, macro, returnValue);
            }
            provider.updateVariableProviders(false);
            this.state = null;
        }
        return true;
    }

    protected void handleReturnValue(IScriptActionProvider provider, IMacro macro, IReturnValue returnValue) throws ScriptException {
        if (returnValue.getRemoteMessage() != null) {
            provider.actionSendChatMessage(macro, this, returnValue.getRemoteMessage());
        }
        if (returnValue.getLocalMessage() != null) {
            provider.actionAddChatMessage(returnValue.getLocalMessage());
        }
    }

    public void refreshPermissions() {
    }

    public Object getState() {
        return state;
    }

    public void setState(Object state) {
        this.state = state;
    }
}
