/*
 * Declares a macro event named onWebSocketMessage and exposes CHANNEL and MESSAGE as its
 * variables. registerEvents registers the event, names this class as its variable provider and
 * reuses another event's icon. initInstance stores the channel and message from the instance
 * array, and getVariable reads them back.
 */
package com.ixrotro.modules.CloudScript.events;

import java.util.HashSet;
import java.util.Set;

import net.solvato.macros.core.MacroModCore;
import net.solvato.macros.scripting.api.APIVersion;
import net.solvato.macros.scripting.api.IMacroEvent;
import net.solvato.macros.scripting.api.IMacroEventDispatcher;
import net.solvato.macros.scripting.api.IMacroEventManager;
import net.solvato.macros.scripting.api.IMacroEventProvider;
import net.solvato.macros.scripting.api.IMacroEventVariableProvider;

@APIVersion(18)
public class OnWebSocketMessage implements IMacroEventProvider, IMacroEventVariableProvider
{
    /**
     * Event handle from registerEvent; it stays null until registerEvents has run.
     */
    private IMacroEvent onWebSocketMessage;
    private String Channel;
    private String Message;

    public OnWebSocketMessage(IMacroEvent e){
    }
    public OnWebSocketMessage(){

    }
    @Override
    public void onInit() {

    }

    @Override
    public IMacroEventDispatcher getDispatcher() {
        return null;
    }

    @Override
    public void registerEvents(IMacroEventManager manager) {
        this.onWebSocketMessage = manager.registerEvent(this, "onWebSocketMessage");
        this.onWebSocketMessage.setVariableProviderClass(getClass());
        // Borrows the icon of the existing onShowGui event, so that event must already be
        // resolvable through the global macro manager when this runs.
        this.onWebSocketMessage.setIcon(MacroModCore.getMacroManager().getEventManager().getEvent("onShowGui").getIcon());
    }

    @Override
    public String getHelp(IMacroEvent macroEvent, int eventId, int line) {
        switch (line) {
        case 1: return "Evento acionado ao receber alguma";
        case 2: return "mensagem do websocket do cloudscript";
        case 3: return "%CHANNEL% contem o canal da mensagem";
        case 4: return "%MESSAGE% contem a mensagem recebida";
        default: return "";
        }
    }

    @Override
    public void updateVariables(boolean clock) {

    }

    @Override
    public Object getVariable(String variableName) {
        // Names match case-sensitively; a field not yet set reads as an empty string, and an
        // unknown name returns null.
        if (variableName.equals("CHANNEL")) return this.Channel != null ? this.Channel : "";
        if (variableName.equals("MESSAGE")) return this.Message != null ? this.Message : "";
        return null;
    }

    @Override
    public Set getVariables() {
        // A new set is built on every call, so changing it does not affect later calls.
        Set variables = new HashSet();
        variables.add("CHANNEL");
        variables.add("MESSAGE");
        return variables;
    }

    // Instance variables arrive as [channel, message]
    @Override
    public void initInstance(String[] instanceVariables) {
        // The array needs at least two elements or indexing throws ArrayIndexOutOfBoundsException;
        // any extra elements are ignored.
        this.Channel = instanceVariables[0];
        this.Message = instanceVariables[1];
    }


}
