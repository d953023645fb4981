// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.solvato.macros.interfaces.IMacroEvent;

/** Macro ids: keys 0-255, events 1000-1999, named (loose) macros 2000-9999. */
public enum MacroType {
    Key,
    Event;

    private static final Map<Integer, String> names = new ConcurrentHashMap<>();

    static MacroType of(int id) {
        return id >= 1000 && id < 2000 ? Event : Key;
    }

    public static String getMacroName(int id) {
        String name = names.get(id);
        if (name != null) {
            return name;
        }
        if (id >= 1000 && id < 2000) {
            IMacroEvent event = MacroModCore.getMacroManager().getEventManager().getEvent(id);
            return event == null ? null : event.getName();
        }
        return id >= 0 && id < 256 ? "KEY_" + id : null;
    }

    /** Takes the first free id from 2000 and names it; 10000 when none is left. */
    public static synchronized int getNextFreeIndex(String name) {
        for (int id = 2000; id < 10000; id++) {
            if (!names.containsKey(id)) {
                names.put(id, name);
                return id;
            }
        }
        return 10000;
    }
}
