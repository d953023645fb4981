// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.core;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroActionContext;
import net.solvato.macros.scripting.exceptions.ScriptException;

/** One playing instance of a template, with its own variables and arrays. */
public class Macro implements IMacro {
    protected int id;
    protected boolean built;
    protected long buildTime;
    protected IMacroActionContext context;
    protected MacroPlaybackType playbackType;
    protected String keyDownMacro;
    protected String keyHeldMacro = "";
    protected String keyUpMacro = "";
    protected MacroActionProcessor keyDownScriptActions;
    protected MacroActionProcessor keyHeldScriptActions;
    protected MacroActionProcessor keyUpScriptActions;
    protected volatile boolean killed;
    protected boolean stop;
    protected boolean keyWasDown;
    protected long lastTriggerTime;
    protected int keyDownRepeatRate;

    final Map<String, Object> variables = new ConcurrentHashMap<>();
    final Map<String, List<String>> arrays = new ConcurrentHashMap<>();

    public Macro(MacroTemplate owner, int index, MacroPlaybackType playbackType, MacroType macroType, IMacroActionContext context) {
        this.id = index;
        this.playbackType = playbackType;
        this.context = context;
        this.keyDownMacro = owner.getKeyDownMacro();
    }

    protected void build() {
        if (!this.built) {
            this.built = true;
            this.buildTime = System.currentTimeMillis();
            this.keyDownScriptActions = MacroActionProcessor.compile(this.keyDownMacro, MacroModSettings.maxInstructionsPerTick, MacroModSettings.maxExecutionTime);
        }
    }

    /** True while the macro should keep playing. */
    public boolean playMacro(boolean newKeyDown, boolean clock) throws ScriptException {
        if (this.killed) {
            return false;
        }
        this.build();
        return this.keyDownScriptActions.execute(this, this.context, this.stop, true, clock) && !this.killed;
    }

    public void refreshPermissions() {
        if (this.keyDownScriptActions != null) {
            this.keyDownScriptActions.refreshPermissions();
        }
    }

    public void kill() {
        this.killed = true;
    }

    public Object getVariable(String variableName) {
        return variables.get(variableName.toLowerCase());
    }

    public int getID() {
        return id;
    }

    public String getDisplayName() {
        return MacroType.getMacroName(id);
    }
}
