/*
 * Registers a CloudScriptMacroEvent in the event manager's events array and eventMap under a
 * mapping ID, refreshing the event layout panel when one exists.
 */
package net.solvato.macros.event;

import com.ixrotro.modules.CloudScript.events.CloudScriptMacroEvent;

import net.solvato.macros.core.MacroModCore;
import net.solvato.macros.gui.layout.LayoutPanelEvents;
import net.solvato.macros.interfaces.IMacroEvent;

public class Access {
	public static IMacroEvent addEvent(int eventId, String name, boolean permissible, String permissionGroup) {
		// Mapping IDs are internal IDs offset by 1000, the inverse of getMappingId; for example
		// 1005 selects slot 5.
		int internalEventId = eventId - 1000;
		
		if (internalEventId > -1 && internalEventId < MacroModCore.getMacroManager().getEventManager().events.length) {
            // Nothing is replaced: a filled slot or a name already in eventMap skips creation, and
            // the current slot content, possibly null, is returned.
            if (MacroModCore.getMacroManager().getEventManager().events[internalEventId] == null && !MacroModCore.getMacroManager().getEventManager().eventMap.containsKey(name)) {
                MacroModCore.getMacroManager().getEventManager().events[internalEventId] = new CloudScriptMacroEvent(internalEventId, name, permissible, permissionGroup);
                MacroModCore.getMacroManager().getEventManager().eventMap.put(name, MacroModCore.getMacroManager().getEventManager().events[internalEventId]);
                LayoutPanelEvents panel = MacroModCore.getMacroManager().getEventManager().macros.getEventLayout();
                if (panel != null) {
                    panel.loadPanelLayout("");
                }
            }

            return MacroModCore.getMacroManager().getEventManager().events[internalEventId];
        } else {
            return null;
        }
	}
}
