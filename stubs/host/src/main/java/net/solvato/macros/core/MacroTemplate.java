// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.core;

import net.solvato.macros.scripting.api.IMacroActionContext;

/** What a key, an event or a named macro plays: its key-down text. */
public class MacroTemplate {
    protected int id;
    protected int debounceTicks;
    protected boolean requireControl;
    protected boolean requireAlt;
    protected boolean requireShift;
    protected MacroPlaybackType playbackType = MacroPlaybackType.OneShot;
    protected MacroType macroType;
    protected volatile String keyDownMacro = "";

    public MacroTemplate(Macros macros, int id) {
        this.id = id;
        this.macroType = MacroType.of(id);
    }

    /** Keys (ids up to 254) create nothing again until their debounce has counted down. */
    public Macro createInstance(boolean allowModifierKeys, IMacroActionContext customContext) {
        if (this.id <= 254) {
            if (this.debounceTicks > 0) {
                return null;
            }
            this.debounceTicks = MacroModSettings.templateDebounceEnabled ? MacroModSettings.templateDebounceTicks : 1;
        }
        return new Macro(this, this.id, this.playbackType, this.macroType, customContext);
    }

    void tick() {
        if (debounceTicks > 0) {
            debounceTicks--;
        }
    }

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getKeyDownMacro() {
        return keyDownMacro;
    }

    public void setKeyDownMacro(String macro) {
        this.keyDownMacro = macro == null ? "" : macro;
    }
}
