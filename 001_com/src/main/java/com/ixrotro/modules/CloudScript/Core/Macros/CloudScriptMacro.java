/*
 * Defines a macro that compiles its key-down, key-held and key-up scripts lazily on first
 * playback, runs them according to its playback type, and renders an animated title as its display
 * string. The processors exist only after build() has run, so playMacro calls build() every time
 * and refreshPermissions checks each processor for null. A ScriptRequestState given at
 * construction receives any return value passed to setMacroReturn, and it may be null.
 */
package com.ixrotro.modules.CloudScript.Core.Macros;

import com.ixrotro.modules.CloudScript.Core.ScriptRequestState;
import com.ixrotro.modules.CloudScript.ScriptActions.ScriptActionRunScript;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

import net.solvato.console.Log;
import net.solvato.macros.compatibility.AbstractionLayer;
import net.solvato.macros.core.Macro;
import net.solvato.macros.core.MacroActionProcessor;
import net.solvato.macros.core.MacroModSettings;
import net.solvato.macros.core.MacroPlaybackType;
import net.solvato.macros.core.MacroTemplate;
import net.solvato.macros.core.MacroType;
import net.solvato.macros.scripting.api.IMacroActionContext;
import net.solvato.macros.scripting.api.IParameterProvider;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.exceptions.ScriptException;

public class CloudScriptMacro extends Macro {

    /**
     * Key-down actions are compiled by CloudScriptMacroActionProcessor, unlike the held and up
     * scripts, which use the base MacroActionProcessor; this field is null until build() runs.
     */
    protected CloudScriptMacroActionProcessor keyDownScriptActions;

    /**
     * Formats buildTime as hours, minutes and seconds for the title that toString builds.
     */
    private static SimpleDateFormat buildTimeFormatter = new SimpleDateFormat("HH:mm:ss");


    /**
     * Target for return values; when null, setMacroReturn does nothing.
     */
    ScriptRequestState state;

    public CloudScriptMacro(MacroTemplate owner, int index, MacroPlaybackType playbackType, MacroType macroType, IMacroActionContext context, ScriptRequestState state) {
        super(owner, index, playbackType, macroType, context);
        this.state = state;
    }

    /**
     * Title animation frames; while the list is empty, toString uses the &cloudscripttitle
     * variable instead.
     */
    List<String> CustomAnim = new LinkedList<>();
    /**
     * Counts toString calls to drive the animation; the frame index is pos / 15.
     */
    int pos = 0;

    /**
     * Builds the display string from the macro name, the build time and either the current frame
     * or the title variable, turning & into § so formatting codes in the title take effect.
     */
    public String toString() {

        String CustomTitle;

        if (CustomAnim.isEmpty()) {

            CustomTitle = (String) getVariable("&cloudscripttitle");
            if (CustomTitle == null) CustomTitle = "";

        } else {

            // each animation frame is shown for 15 calls before advancing
            int p = pos / 15;

            // Wraps after the last frame's 15 calls: with 3 frames, pos 0–14 shows frame 0, 15–29
            // frame 1 and 30–44 frame 2, and pos 45 resets to frame 0, leaving pos at 1. It also
            // catches a shorter list swapped in by AddCustomAnim.
            if (p >= CustomAnim.size()) {
                pos = 0;
                p = 0;
            }

            CustomTitle = CustomAnim.get(p);
            pos++;
        }

        return String.format("§b(§f%s§b) §9CloudScript - inicio §6%s§f %s",
                MacroType.getMacroName(this.id), CloudScriptMacro.buildTimeFormatter.format(this.buildTime), CustomTitle.replace("&","§"));

    }

    /**
     * Replaces the frame list without resetting pos; the bounds check in toString restarts the
     * animation if pos now points past the new end.
     */
    public void AddCustomAnim(List<String> anim) {
        CustomAnim = anim;
    }


    /**
     * Runs once per instance, guarded by built: it records buildTime, lets a parameter provider
     * substitute parameters into the key-down script, then compiles that script; the held and up
     * scripts are compiled only for KeyState playback.
     */
    protected void build() {
        if (!this.built) {
            this.built = true;
            this.buildTime = System.currentTimeMillis();

            if (this.context.getVariableProvider() instanceof IParameterProvider) {
                this.keyDownMacro = ((IParameterProvider)this.context.getVariableProvider()).provideParameters(this.keyDownMacro);
            }

            this.keyDownScriptActions = CloudScriptMacroActionProcessor.compile(this.keyDownMacro, MacroModSettings.maxInstructionsPerTick, MacroModSettings.maxExecutionTime);
            if (this.playbackType == MacroPlaybackType.KeyState) {
                this.keyHeldScriptActions = MacroActionProcessor.compile(this.keyHeldMacro, MacroModSettings.maxInstructionsPerTick, MacroModSettings.maxExecutionTime);
                this.keyUpScriptActions = MacroActionProcessor.compile(this.keyUpMacro, MacroModSettings.maxInstructionsPerTick, MacroModSettings.maxExecutionTime);
            }

        }
    }

    /**
     * Returns true while the macro should keep being played; a killed macro returns false before
     * anything is compiled or run.
     */
    public boolean playMacro(boolean newKeyDown, boolean clock) throws ScriptException {
        if (this.killed) {
            return false;
        } else {
            this.build();
            if (this.playbackType == MacroPlaybackType.OneShot) {
                return this.keyDownScriptActions.execute(this, this.context, this.stop, true, clock) && !this.killed;
            } else {
                // Latches whether the key was ever pressed, so release handling runs only after a
                // press.
                this.keyWasDown |= newKeyDown;
                boolean keyDownStillPlaying = this.keyDownScriptActions.execute(this, this.context, this.stop, true, clock);
                if (newKeyDown) {
                    long sinceLastTrigger = System.currentTimeMillis() - this.lastTriggerTime;
                    // Throttles the held actions to at most one run per keyDownRepeatRate
                    // milliseconds while the key stays down.
                    if (sinceLastTrigger > this.keyDownRepeatRate) {
                        this.lastTriggerTime = System.currentTimeMillis();
                        this.keyHeldScriptActions.execute(this, this.context, false, false, clock);
                    }

                    return !this.killed;
                } else if (!this.keyWasDown) {
                    return false;
                } else {
                    // Parses as (keyUp | keyDownStillPlaying) && !killed, so the key-up script
                    // runs on every call after release, and the macro keeps playing while either
                    // script is still active and it has not been killed.
                    return this.keyUpScriptActions.execute(this, this.context, this.stop, true, clock) | keyDownStillPlaying && !this.killed;
                }
            }
        }
    }



    /**
     * The null checks cover calls made before build(), and the held and up processors, which are
     * compiled only for KeyState.
     */
    public void refreshPermissions() {
        if (this.keyDownScriptActions != null) {
            this.keyDownScriptActions.refreshPermissions();
        }

        if (this.keyHeldScriptActions != null) {
            this.keyHeldScriptActions.refreshPermissions();
        }

        if (this.keyUpScriptActions != null) {
            this.keyUpScriptActions.refreshPermissions();
        }

    }

    /**
     * In debug mode, the kill is reported in chat and in the log before delegating.
     */
    public void kill() {
        if (ScriptActionRunScript.DebugMode) {
            AbstractionLayer.addChatMessage("Macro " + MacroType.getMacroName(this.id) + " Killed");
            Log.info("Macro " + MacroType.getMacroName(this.id) + " Killed");
        }
        super.kill();
    }

    public void setMacroReturn(IReturnValue returnValue) {
        if (state != null) {
            state.setMacroReturnValue(returnValue);
        }

    }
}
