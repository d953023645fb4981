// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.solvato.macros.compatibility.AbstractionLayer;
import net.solvato.macros.event.MacroEventManager;
import net.solvato.macros.gui.layout.LayoutPanelEvents;
import net.solvato.macros.interfaces.IMacroEvent;
import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.api.IScriptAction;
import net.solvato.macros.scripting.api.IVariableProvider;
import net.solvato.macros.scripting.exceptions.ScriptException;

/** The macro manager: templates by id, the playing macros and the events. */
public class Macros {
    private final ArrayList<Macro> executingMacros = new ArrayList<>();
    /** Macros started from any thread, moved to executingMacros on the next tick. */
    private final Queue<Macro> pendingMacros = new ConcurrentLinkedQueue<>();
    private final Map<Integer, MacroTemplate> templates = new ConcurrentHashMap<>();
    private final MacroEventManager eventManager = new MacroEventManager(this);
    private final ScriptActionProvider provider = new ScriptActionProvider(this);
    private final Set<Integer> pressedKeys = ConcurrentHashMap.newKeySet();
    private volatile Set<Integer> keysDown = Collections.emptySet();

    public MacroEventManager getEventManager() {
        return eventManager;
    }

    /** The events panel of the GUI; the stand-in has no GUI. */
    public LayoutPanelEvents getEventLayout() {
        return null;
    }

    /** Plays the event's macro (1000 + its id) with the event's variables. */
    public void sendEvent(String eventName, int priority, String[] args) {
        IMacroEvent event = eventManager.getEvent(eventName);
        MacroTemplate template = event == null ? null : templates.get(1000 + event.getId());
        if (template != null) {
            playMacro(template, false, event.getVariableProvider(args));
        }
    }

    public void playMacro(MacroTemplate template, boolean checkModifiers, IVariableProvider contextProvider) {
        Macro macro = template.createInstance(checkModifiers, new MacroActionContext(provider, contextProvider));
        if (macro != null) {
            pendingMacros.add(macro);
        }
    }

    public MacroTemplate getMacroTemplate(int id, boolean create) {
        return create ? templates.computeIfAbsent(id, key -> new MacroTemplate(this, key)) : templates.get(id);
    }

    public void setMacroTemplate(String configName, int id, MacroTemplate template) {
        templates.put(id, template);
    }

    public int getExecutingMacroCount() {
        return executingMacros.size() + pendingMacros.size();
    }

    void stopMacros(int id) {
        for (Macro macro : executingMacros) {
            if (macro.getID() == id) {
                macro.kill();
            }
        }
    }

    /** A key press: the key is down for the next tick, and with no screen open its macro plays. */
    public void pressKey(int key) {
        pressedKeys.add(key);
        MacroTemplate template = templates.get(key);
        if (template != null && Minecraft.getInstance().currentScreen == null) {
            playMacro(template, true, null);
        }
    }

    boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }

    /** One game tick: the commands' onTick, then every playing macro, then template debounce. */
    public void onTick() {
        Set<Integer> down = new HashSet<>(pressedKeys);
        pressedKeys.removeAll(down);
        keysDown = down;
        for (IScriptAction action : ScriptAction.getActions()) {
            action.onTick(provider);
        }
        for (Macro macro; (macro = pendingMacros.poll()) != null; ) {
            executingMacros.add(macro);
        }
        for (Macro macro : new ArrayList<>(executingMacros)) {
            boolean playing;
            try {
                playing = macro.playMacro(false, true);
            } catch (ScriptException e) {
                AbstractionLayer.addChatMessage(e.getMessage());
                playing = false;
            }
            if (!playing) {
                executingMacros.remove(macro);
            }
        }
        for (MacroTemplate template : templates.values()) {
            template.tick();
        }
    }
}
