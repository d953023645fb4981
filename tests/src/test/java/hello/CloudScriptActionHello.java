/*
 * Defines a "hello" command that returns "hello " followed by its first parameter. The command
 * registers itself when the module is initialised.
 */
package hello;

import com.ixrotro.modules.CloudScript.Core.CloudScriptAction;

import net.solvato.macros.scripting.api.APIVersion;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IScriptActionProvider;
import net.solvato.macros.scripting.api.ReturnValue;

/** A script module's command, packed into hello-Api10.jar by the tests. */
@APIVersion(-10)
public class CloudScriptActionHello extends CloudScriptAction {
    public CloudScriptActionHello() {
        super("hello");
    }

    @Override
    public IReturnValue executeAction(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] params) {
        // With the parameter "world", the command returns "hello world".
        return new ReturnValue("hello " + params[0]);
    }

    @Override
    public void onInit() {
        // Registration happens in onInit, so the command is added only when the module is
        // initialised.
        registerAction(this);
    }
}
