/*
 * Creates CloudScriptMacro instances for this template's id. It refuses when required modifier
 * keys are not held or, for ids up to 254, while a debounce countdown is active, and it hands each
 * instance the template's ScriptRequestState.
 */
package com.ixrotro.modules.CloudScript.Core.Macros;

import com.ixrotro.modules.CloudScript.Core.ScriptRequestState;

import net.solvato.macros.core.Macro;
import net.solvato.macros.core.MacroModSettings;
import net.solvato.macros.core.MacroTemplate;
import net.solvato.macros.core.Macros;
import net.solvato.macros.scripting.api.IMacroActionContext;

import org.lwjgl.input.Keyboard;

public class CloudScriptTemplate extends MacroTemplate {
    ScriptRequestState state;

    public CloudScriptTemplate(Macros macros, int id, ScriptRequestState state) {
        super(macros, id);
        this.state = state;
    }

    public Macro createInstance(boolean allowModifierKeys, IMacroActionContext customContext) {
        if (allowModifierKeys) {
            // Either the left or the right key satisfies each modifier requirement; when
            // allowModifierKeys is false, the modifiers are not checked at all.
            if (this.requireControl && !Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) && !Keyboard.isKeyDown(Keyboard.KEY_RCONTROL)) {
                return null;
            }

            if (this.requireAlt && !Keyboard.isKeyDown(Keyboard.KEY_LMENU) && !Keyboard.isKeyDown(Keyboard.KEY_RMENU)) {
                return null;
            }

            if (this.requireShift && !Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) && !Keyboard.isKeyDown(Keyboard.KEY_RSHIFT)) {
                return null;
            }
        }

        // Only ids up to 254 are debounced: a positive debounceTicks refuses the instance, and
        // otherwise the counter is armed with the configured ticks, or with 1 when template
        // debounce is disabled.
        if (this.id <= 254) {
            if (this.debounceTicks > 0) {
                return null;
            }

            this.debounceTicks = MacroModSettings.templateDebounceEnabled ? MacroModSettings.templateDebounceTicks : 1;
        }

        return new CloudScriptMacro(this, this.id, this.playbackType, this.macroType, customContext, state);
    }
}
