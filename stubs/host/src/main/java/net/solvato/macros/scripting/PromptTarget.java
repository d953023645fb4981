// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.scripting;

import net.solvato.macros.interfaces.IMacroParamTarget;
import net.solvato.macros.scripting.api.IMacro;

/** What a prompt screen fills in for a script. */
public class PromptTarget implements IMacroParamTarget {
    private final String prompt;
    private volatile String targetString;
    private volatile boolean completed;
    private volatile boolean success;

    public PromptTarget(IMacro macro, String paramString, String prompt, String defaultValue) {
        this.prompt = prompt;
        this.targetString = defaultValue;
    }

    public String getPrompt() {
        return prompt;
    }

    public String getTargetString() {
        return targetString;
    }

    public void setTargetString(String value) {
        targetString = value;
    }

    public void onCompleted(boolean success) {
        this.success = success;
        this.completed = true;
    }

    public boolean getCompleted() {
        return completed;
    }

    public boolean getSuccess() {
        return success;
    }
}
