/*
 * Bridges CloudScript actions into the host macro engine's action registry. A static initializer
 * reads the private static "actions" map of ScriptActionBase through reflection. doparse splits a
 * parameter string and hands off to dogetInstance, which refreshes that map, looks up the
 * lowercased action name and wraps the action in a MacroAction, or in a CloudScriptMacroAction
 * when an output variable is given or the name is unknown. Subclasses implement executeAction, and
 * execute only reaches it when the running macro is a CloudScriptMacro.
 */
package com.ixrotro.modules.CloudScript.Core;

import com.ixrotro.modules.CloudScript.Core.Macros.CloudScriptMacro;
import com.ixrotro.modules.CloudScript.Core.Macros.CloudScriptMacroAction;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Pattern;

import net.solvato.macros.compatibility.AbstractionLayer;
import net.solvato.macros.core.MacroAction;
import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.ScriptActionBase;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IMacroActionProcessor;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IScriptAction;
import net.solvato.macros.scripting.api.IScriptActionProvider;

public abstract class CloudScriptAction extends ScriptAction {

	public CloudScriptAction(String actionName) {
		super(actionName);
	}

	/**
	 * Case-insensitive: group 1 is a name of letters and underscores, then an optional "£", then
	 * group 2 is everything between the outer parentheses. The greedy match makes "echo(a(b))"
	 * yield "echo" and "a(b)".
	 */
	protected static Pattern scriptActionPattern = Pattern.compile("^([a-z_]+)£?\\((.*)\\)$",
			Pattern.CASE_INSENSITIVE);
	/**
	 * Holds the same map object as ScriptActionBase's static field and is reassigned by each
	 * updateActions call; it stays null if the reflective read never succeeded.
	 */
	static HashMap actions;

	static Field Actions_Field;
	static {
		try {
			Actions_Field = ScriptActionBase.class.getDeclaredField("actions");
			// Needed because the field is private; get(null) then works because the field is
			// static.
			Actions_Field.setAccessible(true);
			updateActions();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	static void updateActions() {
		try {
			actions = (HashMap) Actions_Field.get(null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public static MacroAction doparse(IMacroActionProcessor actionProcessor, String actionName, String unparsedParams,
			String outVar) {
		StringBuilder rawParams = new StringBuilder();
		// For if, elseif and iif, the first argument is a condition expression, so quote character
		// 0 keeps it from being treated as a quoted string; later arguments use '"'.
		char firstParamQuote = actionName.toLowerCase().matches("^(if|elseif|iif)$") ? 0 : '"';
		String[] params = tokenize(unparsedParams, ',', firstParamQuote, '"', '\\', rawParams);
		// The first character of the raw text collected by tokenize is dropped; empty raw text
		// stays "".
		return dogetInstance(actionProcessor, actionName, rawParams.length() > 0 ? rawParams.substring(1) : "", params,
				outVar);
	}

	public static MacroAction dogetInstance(IMacroActionProcessor actionProcessor, String actionName, String rawParams,
			String[] params, String outVar) {
		// Lowercasing makes the lookup case-insensitive, so "ECHO" and "echo" find the same entry.
		actionName = actionName.toLowerCase();
		try {
			// Re-reading the map on every call picks up actions registered after this class was
			// initialised; a failure is ignored and the previous map is kept.
			updateActions();
		} catch (Exception e) {
		}
		if (actions.containsKey(actionName)) {
			// Only the CloudScript wrapper carries the output variable; without one, the engine's
			// plain MacroAction is used.
			if (outVar != null) {
				return new CloudScriptMacroAction(actionProcessor, (IScriptAction) actions.get(actionName), rawParams,
						params, outVar);
			}
			return new MacroAction(actionProcessor, (IScriptAction) actions.get(actionName), rawParams, params);
		}
		// Unknown names still yield a non-null action: a chat notice names the action, and the
		// engine's null action is wrapped instead.
		AbstractionLayer.addChatMessage("Adicionando ação nula: " + actionName);
		return new CloudScriptMacroAction(actionProcessor, ScriptAction.getNullAction(), rawParams, params, outVar);
	}

	/**
	 * Unlike dogetInstance, the name is used as given, with no lowercasing and no map refresh.
	 */
	public static Object getAction(String name) {
		return actions.get(name);
	}

	public final IReturnValue execute(IScriptActionProvider provider, IMacro macro, IMacroAction instance,
			String rawParams, String[] params) {
		// Any other macro type gets a chat notice and a null return value instead of running the
		// action.
		if (macro instanceof CloudScriptMacro) {
			return executeAction(provider, macro, instance, rawParams, params);
		}
		provider.actionAddChatMessage(
				"§f[§9§l§oCloud§c§l§oScript§f] Este Comando nao pode ser executado fora de um CloudScript");
		return null;
	}

	abstract public IReturnValue executeAction(IScriptActionProvider provider, IMacro macro, IMacroAction instance,
			String rawParams, String[] params);

	@Override
	abstract public void onInit();

	public void registerAction(CloudScriptAction action) {
		// The action lands in the engine's static map, which dogetInstance re-reads on its next
		// call.
		ScriptAction.registerAction(action);
	}
}
