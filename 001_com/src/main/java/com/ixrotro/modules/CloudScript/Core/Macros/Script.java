package com.ixrotro.modules.CloudScript.Core.Macros;

import com.ixrotro.modules.CloudScript.Core.CloudScriptCore;
import com.ixrotro.modules.CloudScript.Core.ScriptRequestState;
import com.ixrotro.modules.CloudScript.ScriptActions.ScriptActionEvent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.solvato.macros.compatibility.AbstractionLayer;
import net.solvato.macros.core.MacroModCore;
import net.solvato.macros.core.MacroType;
import net.solvato.macros.interfaces.IMacroEvent;
import net.solvato.macros.scripting.api.IVariableProvider;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Built from a server JSON package; StartMacro then loads the modules, registers the events and
 * plays the main code.
 */
public class Script {

	/**
	 * The code of what is executed when the macro is started.
	 */
	private CloudScriptTemplate MainCode;

	/**
	 * The list of events this macro has.
	 */
	private HashMap<String, CloudScriptTemplate> Events = new HashMap<>();

	private List<String> ModuleNames = new LinkedList<>();

	private IVariableProvider Variables;

	private boolean saveCache;

	ScriptRequestState state;

	/**
	 * Instantiates the macro script to be used locally.
	 *
	 * @param Data
	 *            The JSON object containing the macro's code, the events, the
	 *            modules and the cache flag.
	 * @param variables
	 *            The variable provider that was passed when the request was
	 *            made.
	 */
	public Script(JSONObject Data, IVariableProvider variables, ScriptRequestState scriptRequestState) {
		// The request state is linked to this script before any template is built with that state.
		state = scriptRequestState;
		state.setScript(this);
		Variables = variables;
		// "main" with its "code" and "name" is required; getJSONObject and getString throw
		// JSONException when they are absent.
		JSONObject Main = Data.getJSONObject("main");
		this.MainCode = createLooseTemplate(Main.getString("code"), Main.getString("name"), state);

		if (Data.has("events")) {
			JSONArray events = Data.getJSONArray("events");

			for (int i = 0; i < events.length(); i++) {
				JSONObject Event = events.getJSONObject(i);
				IMacroEvent e = MacroModCore.getMacroManager().getEventManager().getEvent(Event.getString("type"));

				// Entries are keyed by event type, so a later entry of the same type replaces an
				// earlier one. Known types take their event macro's ID (1000 + the event's index); unknown
				// types keep the index from createLooseTemplate as their ID. Without a free index the
				// entry is skipped.
				CloudScriptTemplate Macro = createLooseTemplate(Event.getString("code"), Event.getString("name"), state);
				if (Macro == null)
					continue;
				if (e != null)
					Macro.setID(1000 + e.getId());
				this.Events.put(Event.getString("type"), Macro);
			}
		}

		if (Data.has("modules")) {
			JSONArray Modules = Data.getJSONArray("modules");

			for (int i = 0; i < Modules.length(); i++) {
				JSONObject module = Modules.getJSONObject(i);
				ModuleNames.add(module.getString("name"));
			}
		}

		// Without a "cache" entry saveCache stays false.
		if (Data.has("cache"))
			saveCache = Data.getBoolean("cache");
	}

	public boolean canSaveCache() {
		return saveCache;
	}

	/**
	 * Creates a template under the next free macro index and registers it
	 * with the macro manager.
	 * 
	 * @param macro
	 *            The macro to be set
	 * @param macroName
	 *            The name of the macro
	 * @return The new macro, or null if no free index is available
	 */
	public static CloudScriptTemplate createLooseTemplate(String macro, String macroName, ScriptRequestState state) {
		int macroId = MacroType.getNextFreeIndex(macroName);
		// Indices of 10000 and above are rejected.
		if (macroId >= 10000)
			return null;
		CloudScriptTemplate template = new CloudScriptTemplate(MacroModCore.getMacroManager(), macroId, state);
		template.setKeyDownMacro(macro);
		MacroModCore.getMacroManager().setMacroTemplate("", macroId, template);
		template.setID(macroId);
		return template;
	}

	/**
	 * Returns the ID of the main code of this macro.
	 * 
	 * @return The ID of the main code of this macro, or -1 without one.
	 */
	public int getMainCodeID() {
		return this.MainCode == null ? -1 : this.MainCode.getID();
	}

	/**
	 * Loads the required modules, registers the events and plays the main code. Without a main
	 * template (no free index) nothing starts.
	 */
	public void StartMacro() {
		if (MainCode == null)
			return;
		for (String moduleName : ModuleNames) {
			// A module that fails to load stops the start before any event is registered or the
			// main code is played; modules loaded before it stay loaded.
			if (!CloudScriptCore.getModuleLoader().loadModule(moduleName)) {
				AbstractionLayer.addChatMessage(
						"§f[§9§l§oCloud§c§l§oScript§f] Nao foi possível inicializar o modulo requerido: " + moduleName);
				return;
			}
		}
		// Events are registered before the main code is played.
		for (String type : Events.keySet())
			ScriptActionEvent.addEvent(Events.get(type), type);
		MacroModCore.getMacroManager().playMacro(MainCode, false, Variables);
	}
}
