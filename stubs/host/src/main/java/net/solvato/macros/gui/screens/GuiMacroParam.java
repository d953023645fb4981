// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.gui.screens;

import net.minecraft.client.Minecraft;
import net.solvato.macros.core.params.MacroParam;
import net.solvato.macros.interfaces.IMacroParamTarget;

/** The prompt screen: one text field for a script's prompt. */
public class GuiMacroParam {
    private final IMacroParamTarget target;
    private final MacroParam param;

    public GuiMacroParam(IMacroParamTarget target) {
        this.target = target;
        this.param = new MacroParam(target.getTargetString());
    }

    /** Closes the screen: on success (Enter) the target gets the field's text, text typed replacing it first. */
    public void close(String typed, boolean success) {
        if (typed != null) {
            param.setParameterValue(typed);
        }
        if (success) {
            target.setTargetString(param.getParameterValue());
        }
        target.onCompleted(success);
        Minecraft.getInstance().currentScreen = null;
    }

    @Override
    public String toString() {
        return "Prompt: " + target.getPrompt();
    }
}
