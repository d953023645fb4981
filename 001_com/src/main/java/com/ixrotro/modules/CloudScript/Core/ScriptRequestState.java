/*
 * Tracks one request to run a cloud script by its ID: the fetched Script, its parameters, the
 * synchronous and debug flags, and any error or return value. StartMacro starts the script at most
 * once. An asynchronous request counts as started immediately, while a synchronous one counts as
 * started only when isRunning finds the script's main macro among
 * ScriptActionisRunning.RunningMacros.
 */
package com.ixrotro.modules.CloudScript.Core;

import com.ixrotro.modules.CloudScript.Core.Macros.Script;
import com.ixrotro.modules.CloudScript.ScriptActions.ScriptActionRunScript;
import com.ixrotro.modules.CloudScript.ScriptActions.ScriptActionisRunning;

import net.solvato.macros.compatibility.AbstractionLayer;
import net.solvato.macros.core.Macro;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IVariableProvider;

public class ScriptRequestState {
	public String ScriptID;
	public String Error;
	public boolean fail = false;
	Script script;
	IVariableProvider Params;
	boolean Synchronous = false;
	boolean Debug = false;
	long requestTime;
	boolean started = false;
	boolean startRequisited = false;
	private IReturnValue macroReturnValue;

	public ScriptRequestState(String ScriptID) {
		this.ScriptID = ScriptID;
	}

	public IVariableProvider getParams() {
		return Params;
	}

	public void setParams(IVariableProvider params) {
		Params = params;
	}

	public boolean canStartMacro() {
		// A request can start only once a script is set and before it has been marked started.
		if (started)
			return false;
		return script != null;
	}

	public void setScript(Script script) {
		this.script = script;
	}

	public void setSynchronous(boolean synchronous) {
		Synchronous = synchronous;
	}

	public boolean isSynchronous() {
		return Synchronous;
	}

	public boolean isDebug() {
		return Debug;
	}

	public void setDebug(boolean debug) {
		Debug = debug;
		// requestTime is set only here. Before setDebug is called it is 0, so getRequestTime then
		// returns the current epoch milliseconds.
		requestTime = System.currentTimeMillis();
	}

	public boolean isStarted() {
		if (script == null)
			return false;
		return started;
	}

	public long getRequestTime() {
		return System.currentTimeMillis() - requestTime;
	}

	public Script getScript() {
		return script;
	}

	public boolean isRunning() {
		if (script == null)
			return false;
		for (Macro m : ScriptActionisRunning.RunningMacros) {
			if (ScriptActionRunScript.DebugMode) {
				AbstractionLayer.addChatMessage(m.getID() + m.getDisplayName() + " - " + script.getMainCodeID());
			}
			if (m.getID() == script.getMainCodeID()) {
				// Finding the main macro running also marks the request as started, so
				// canStartMacro returns false after this point.
				started = true;
				return true;
			}
		}
		return false;
	}

	public void StartMacro() {
		if (canStartMacro())
			if (!startRequisited) {
				script.StartMacro();
				startRequisited = true;
				if (!isSynchronous())
					started = true;
			}
	}

	public void setError(String error) {
		Error = error;
		// Nothing in this class resets fail once it is set.
		fail = true;
	}

	public void setMacroReturnValue(IReturnValue returnValue) {
		macroReturnValue = returnValue;
	}

	public IReturnValue getMacroReturnValue() {
		return macroReturnValue;
	}
}
