/*
 * Holds the channel and message of one event firing and exposes them to macros as CHANNEL and
 * MESSAGE; initInstance fills both fields, then getVariable and provideVariables read them.
 */
package com.ixrotro.modules.CloudScript.events.providers;

import java.util.HashSet;
import java.util.Set;

import net.solvato.macros.interfaces.IMacroEvent;
import net.solvato.macros.interfaces.IMacroEventVariableProvider;
import net.solvato.macros.scripting.api.IVariableListener;

public class OnWebSocketMessageProvider implements IMacroEventVariableProvider
{
    String Channel;
    String Message;
	
	/**
	 * Signature matches the IMacroEvent constructor that CloudScriptMacroEvent looks up by
	 * reflection.
	 */
	public OnWebSocketMessageProvider(IMacroEvent event) { }

	public void updateVariables(boolean clock) { }
	
	public Object getVariable(String name)
	{
		// Null fields read as empty strings here; provideVariables passes nulls through.
		if (name.equals("CHANNEL")) return Channel != null ? Channel : "";
		if (name.equals("MESSAGE")) return Message != null ? Message : "";
		return null;
	}

	public Set getVariables()
	{
		Set variables = new HashSet();
		variables.add("CHANNEL");
		variables.add("MESSAGE");
		return variables;
	}
	
	public void provideVariables(IVariableListener variableListener)
    {
        variableListener.setVariable("CHANNEL", Channel);
        variableListener.setVariable("MESSAGE", Message);
    }

	@Override
	public void onInit() { }

	@Override
	public void initInstance(String[] instanceVariables)
	{
		// Expects at least two entries, channel first.
		Channel = instanceVariables[0];
        Message = instanceVariables[1];
	}
}
