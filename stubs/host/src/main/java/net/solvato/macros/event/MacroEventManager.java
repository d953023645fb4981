// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.solvato.macros.core.Macros;
import net.solvato.macros.interfaces.IMacroEvent;

/** The events, at index id - 1000 of their macro, and by name. */
public class MacroEventManager {
    IMacroEvent[] events = new IMacroEvent[1000];
    Map<String, IMacroEvent> eventMap = new ConcurrentHashMap<>();
    Macros macros;

    public MacroEventManager(Macros macros) {
        this.macros = macros;
        add(new MacroEvent(0, "onChat", "CHAT", "CHATCLEAN"));
        add(new MacroEvent(1, "onInventorySlotChange", "OLDINVSLOT"));
        add(new MacroEvent(2, "onPickupItem", "PICKUPID", "PICKUPITEM", "PICKUPAMOUNT", "PICKUPDATA"));
        add(new MacroEvent(3, "onPlayerJoined", "JOINEDPLAYER"));
        add(new MacroEvent(4, "onSendChatMessage", "CHAT", "CHATID"));
        add(new MacroEvent(5, "onShowGui", "SCREEN"));
    }

    private void add(MacroEvent event) {
        events[event.getId()] = event;
        eventMap.put(event.getName(), event);
    }

    public IMacroEvent getEvent(String name) {
        return eventMap.get(name);
    }

    /** The event of a macro id (1000 and up). */
    public IMacroEvent getEvent(int macroId) {
        int index = macroId - 1000;
        return index >= 0 && index < events.length ? events[index] : null;
    }
}
