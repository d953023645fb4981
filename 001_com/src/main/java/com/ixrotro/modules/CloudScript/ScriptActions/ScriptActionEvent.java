/*
 * Implements the "event" script action, which event macros call to dispatch their event to extra
 * handlers. Each parameter is a package key. A key not seen before for the event name is requested
 * from the CloudScript core, whose callback builds a template, stores it in FixedEventList and
 * replays the call saved in pendingCalls. Keys already stored are played at once. Templates added
 * through addEvent go to EventList and are also played while the dirty flag is set. onInit creates
 * the per-event maps and starts a thread that clears EventList after two idle checks.
 */
package com.ixrotro.modules.CloudScript.ScriptActions;

import com.ixrotro.modules.CloudScript.Core.CloudScriptCore;
import com.ixrotro.modules.CloudScript.Core.Macros.CloudScriptTemplate;
import com.ixrotro.modules.CloudScript.Core.Macros.Script;
import com.ixrotro.modules.CloudScript.Info.ModuleInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.solvato.macros.compatibility.AbstractionLayer;
import net.solvato.macros.core.MacroModCore;
import net.solvato.macros.core.MacroTemplate;
import net.solvato.macros.core.MacroType;
import net.solvato.macros.interfaces.IMacroEvent;
import net.solvato.macros.interfaces.IMacroEventVariableProvider;
import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.ScriptCore;
import net.solvato.macros.scripting.api.APIVersion;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IScriptActionProvider;

import org.json.JSONArray;
import org.json.JSONObject;

@APIVersion( ModuleInfo.API_VERSION )
public class ScriptActionEvent extends ScriptAction {

    /**
     * Dynamic handlers per event name, added by addEvent. The outer map is synchronized, and each
     * list is a CopyOnWriteArrayList, so iterating in execute sees a snapshot while adds happen.
     */
    public static Map<String, List<MacroTemplate>> EventList = Collections.synchronizedMap(new HashMap<>());

    /**
     * Fetched templates, keyed first by event name and then by package key. registerFixedEvent
     * creates an event name's inner map before any key is stored in it.
     */
    public static HashMap<String, HashMap<String, MacroTemplate>> FixedEventList = new HashMap<>();

    /**
     * Per event name, the package keys already requested. A key is added before its request is
     * sent, so repeat calls don't request it again. It is removed when the reply is not ok, so a
     * later call retries.
     */
    public static HashMap<String, List<String>> fixedEvents = new HashMap<>();

    /**
     * Parameters of the call that triggered a request, keyed by package key followed by event
     * name; for example "abc" and "onChat" give "abconChat". addFixedEvent removes the entry and
     * replays it.
     */
    public static HashMap<String, String[]> pendingCalls = new HashMap<>();

    /**
     * Holds the value of %SERVER% from the latest execute, with "SP" rewritten to "Single";
     * "Single" is also the value before any call.
     */
    public static String CurrentServer = "Single";

    /**
     * Set when addEvent adds a template. While it is set, execute plays the EventList handlers.
     * The cleanup thread resets it after emptying the lists. It is volatile because that thread
     * reads and writes it.
     */
    static volatile boolean dirty;

    IMacroAction macroInstance;

    public ScriptActionEvent() {
        super( "event" );
    }

    @Override
    public IReturnValue execute(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, final String[] params) {
        this.macroInstance = instance;
        CurrentServer = ScriptCore.parseVars(provider, macro, "%SERVER%", false);
        if (CurrentServer.equals("SP"))
            CurrentServer = "Single";
        // Event macros carry IDs 1000–1999 (Script sets 1000 + event index). A call from any other
        // macro only prints a chat notice and returns.
        if (!(1000 <= macro.getID() && 1999 >= macro.getID())) {
            AbstractionLayer.addChatMessage("§f[§9§l§oCloud§c§l§oScript§f] §4Este comando é exclusivo para eventos. §c" + macro.getDisplayName());
            return null;
        }

        // Makes sure both maps have an entry for this event name before the loops below call get
        // on them.
        this.registerFixedEvent(macro.getID());

        String[] eventParams;

        // Captures this event's variables now, so the same values reach handlers played now or
        // replayed later from pendingCalls. onSendChatMessage gets a fresh random UUID as its
        // second value on each call. Unlisted events get an empty array.
        switch (macro.getDisplayName()) {
            case "onChat":
                eventParams = new String[]{ScriptCore.parseVars(provider, macro, "%CHAT%", false),
                        ScriptCore.parseVars(provider, macro, "%CHATCLEAN%", false)};
                break;
            case "onInventorySlotChange":
                eventParams = new String[]{ScriptCore.parseVars(provider, macro, "%OLDINVSLOT%", false)};
                break;
            case "onPickupItem":
                eventParams = new String[]{ScriptCore.parseVars(provider, macro, "%PICKUPID%", false),
                        ScriptCore.parseVars(provider, macro, "%PICKUPITEM%", false),
                        ScriptCore.parseVars(provider, macro, "%PICKUPAMOUNT%", false),
                        ScriptCore.parseVars(provider, macro, "%PICKUPDATA%", false)};
                break;
            case "onPlayerJoined":
                eventParams = new String[]{ScriptCore.parseVars(provider, macro, "%JOINEDPLAYER%", false)};
                break;
            case "onSendChatMessage":
                eventParams = new String[]{ScriptCore.parseVars(provider, macro, "%CHAT%", false), UUID.randomUUID().toString()};
                break;
            case "onWebSocketMessage":
                eventParams = new String[]{ScriptCore.parseVars(provider, macro, "%CHANNEL%", false), ScriptCore.parseVars(provider, macro, "%MESSAGE%", false)};
                break;
            default:
                eventParams = new String[]{};
                break;
        }

        // Only a key not yet in fixedEvents triggers a request, so a key that is pending or
        // already loaded is not requested again.
        for (String key : params) {
            if (!fixedEvents.get(macro.getDisplayName()).contains(key)) {
                fixedEvents.get(macro.getDisplayName()).add(key);
                if (CloudScriptCore.DebugMode)
                    AbstractionLayer.addChatMessage("Requisitando Evento: " + key);
                CloudScriptCore.getInstance().RequestEvent(macro.getDisplayName(), key, args -> {
                    JSONObject Data = (JSONObject) args[0];
                    if (Data.getBoolean("ok")) {
                        JSONObject Package = Data.getJSONObject("package");

                        if (Package.has("event")) {
                            JSONObject Event = Package.getJSONObject("event");
                            // A null state is passed because this template belongs to no Script.
                            // Its ID is then set to the calling macro's ID, so
                            // MacroType.getMacroName in addFixedEvent maps it back to this event
                            // name.
                            CloudScriptTemplate event = Script.createLooseTemplate(Event.getString("code"), Event.getString("name"), null);
                            if (event != null) {
                                event.setID(macro.getID());
                                this.addFixedEvent(key, event);
                            }
                        }

                        if (Package.has("modules")) {
                            JSONArray Modules = Package.getJSONArray("modules");
                            for (int i = 0; i < Modules.length(); i++) {
                                JSONObject item = Modules.getJSONObject(i);
                                // Modules named in the package are loaded by name after the
                                // template is stored and any pending call is replayed.
                                CloudScriptCore.getModuleLoader().loadModule(item.getString("name"));
                            }
                        }
                    } else {
                        // Dropping the key lets a later call with the same key request it again.
                        fixedEvents.get(macro.getDisplayName()).remove(key);

                        // A rejected reply may carry an onWhitelist macro. If so, it is built and
                        // played once with no variables, in place of showing the message.
                        if (Data.has("onWhitelist")) {
                            JSONObject onWhitelist = Data.getJSONObject("onWhitelist");
                            CloudScriptTemplate template = Script.createLooseTemplate(onWhitelist.getString("code"), onWhitelist.getString("name"), null);
                            if (template != null)
                                MacroModCore.getMacroManager().playMacro(template, false, null);
                        } else AbstractionLayer.addChatMessage(Data.getString("message"));
                    }
                });

                // Kept until the event arrives, then replayed by addFixedEvent
                pendingCalls.put(key + macro.getDisplayName(), eventParams);
            }
        }

        // Plays each stored template whose key appears in params, using a provider built from this
        // call's eventParams. A key fetched during this call is stored here only if its callback
        // already ran; otherwise the pendingCalls entry replays it later.
        if (FixedEventList.containsKey(macro.getDisplayName()))
            for (String packageKey : params)
                if (FixedEventList.get(macro.getDisplayName()).containsKey(packageKey)) {
                    if (CloudScriptCore.DebugMode)
                        AbstractionLayer.addChatMessage("Executando Evento: " + packageKey + " [" + macro.getDisplayName() + "]");
                    IMacroEvent event = MacroModCore.getMacroManager().getEventManager().getEvent(macro.getDisplayName());
                    IMacroEventVariableProvider eventVariableProvider = event.getVariableProvider(eventParams);

                    MacroModCore.getMacroManager().playMacro(FixedEventList.get(macro.getDisplayName()).get(packageKey), false, eventVariableProvider);
                }


        // Handlers from addEvent run only while dirty is set, that is, from the first add until
        // the cleanup thread resets the lists.
        if (dirty && EventList.containsKey(macro.getDisplayName())) {
            List<MacroTemplate> macroTemplates = EventList.get(macro.getDisplayName());
            for (MacroTemplate macroTemplate : macroTemplates) {
                // The lookup runs once per template. If the event name is unknown, no handler is
                // played.
                if (MacroModCore.getMacroManager().getEventManager().getEvent(macro.getDisplayName()) != null) {
                    IMacroEvent event = MacroModCore.getMacroManager().getEventManager().getEvent(macro.getDisplayName());

                    IMacroEventVariableProvider eventVariableProvider = event.getVariableProvider(eventParams);

                    MacroModCore.getMacroManager().playMacro(macroTemplate, false, eventVariableProvider);
                }
            }
        }
        return null;
    }

    /**
     * Adds a template to the type's handler list unless one with identical key-down code is
     * already there; it compares code text, not template identity. An unknown type prints a chat
     * message and adds nothing. Script.StartMacro calls this for each of its event entries. Adding
     * sets dirty, so execute starts playing the list.
     */
    public static void addEvent(MacroTemplate Event, String type) {
        boolean alreadyAdded = false;
        IMacroEvent event = MacroModCore.getMacroManager().getEventManager().getEvent(type);
        if (event == null) {
            AbstractionLayer.addChatMessage("O evento " + type + " Não pode ser inicializado!");
            return;
        }
        if (EventList.containsKey(type)) {
            for (MacroTemplate macroTemplate : EventList.get(type))
                if ((alreadyAdded = macroTemplate.getKeyDownMacro().equals(Event.getKeyDownMacro())))
                    break;
        } else EventList.put(type, new CopyOnWriteArrayList<>());
        if (!alreadyAdded) {
            EventList.get(type).add(Event);
            dirty = true;
        }
    }

    /**
     * Stores a fetched template under its package key for the event named by its ID, keeping the
     * first template if the key is already present. If execute left a pending call for that key
     * and name, the call is removed and played at once with its saved parameters, so the
     * triggering call is not lost. registerFixedEvent must already have created the name's inner
     * map.
     */
    private void addFixedEvent(String id, MacroTemplate Event) {
        if (!FixedEventList.get(MacroType.getMacroName(Event.getID())).containsKey(id)) {
            if (CloudScriptCore.DebugMode)
                AbstractionLayer.addChatMessage("Registrando Evento " + MacroType.getMacroName(Event.getID()) + ": " + Event.getKeyDownMacro().length());
            FixedEventList.get(MacroType.getMacroName(Event.getID())).put(id, Event);
            if (pendingCalls.containsKey(id + MacroType.getMacroName(Event.getID()))) {
                if (CloudScriptCore.DebugMode)
                    AbstractionLayer.addChatMessage("Executando chamadas pendentes do Evento " + MacroType.getMacroName(Event.getID()) + ": " + Event.getKeyDownMacro().length());
                IMacroEvent event = MacroModCore.getMacroManager().getEventManager().getEvent(Event.getID());
                IMacroEventVariableProvider eventVariableProvider = event.getVariableProvider(pendingCalls.remove(id + MacroType.getMacroName(Event.getID())));

                MacroModCore.getMacroManager().playMacro(FixedEventList.get(MacroType.getMacroName(Event.getID())).get(id), false, eventVariableProvider);
            }
        }
    }

    /**
     * Creates empty entries in FixedEventList and fixedEvents for the event name of this ID if
     * they are missing, so later get calls return a map or list. A repeat call changes nothing.
     */
    protected void registerFixedEvent(int id) {
        if (!FixedEventList.containsKey(MacroType.getMacroName(id))) {
            FixedEventList.put(MacroType.getMacroName(id), new HashMap<>());
        }
        if (!fixedEvents.containsKey(MacroType.getMacroName(id))) {
            fixedEvents.put(MacroType.getMacroName(id), new LinkedList<>());
        }
    }

    /**
     * Registers the action and prepares per-name lists for every ID from 1000 to 1029 that
     * MacroType names. It then starts the cleanup thread.
     */
    @Override
    public void onInit() {
        registerAction(this);
        for (int i = 1000; i < 1030; i++)
            if (MacroType.getMacroName(i) != null) {
                EventList.put(MacroType.getMacroName(i), new CopyOnWriteArrayList<>());
                this.registerFixedEvent(i);
            }

        // Clears the dynamic event list once no macro has been running for two checks in a row
        new Thread(() -> {
            // check counts consecutive 10-second ticks in which dirty is set and no macro is
            // executing. A tick with a running macro resets it, so the lists are cleared only
            // after two idle ticks in a row, about 20 seconds.
            int check = 0;
            while (true) {
                try {
                    // Interruptions are ignored, and the loop has no exit.
                    Thread.sleep(10000);
                } catch (Exception e) {
                }
                if (dirty) {
                    if (MacroModCore.getMacroManager().getExecutingMacroCount() == 0) {
                        check++;
                        if (check == 2) {
                            check = 0;
                            EventList.clear();
                            for (int i = 1000; i < 1019; i++)
                                EventList.put(MacroType.getMacroName(i), new CopyOnWriteArrayList<>());
                            // Resetting dirty stops execute from playing EventList until addEvent
                            // adds a template again.
                            dirty = false;
                        }
                    } else
                        check = 0;
                }
            }
        }).start();
    }
}
