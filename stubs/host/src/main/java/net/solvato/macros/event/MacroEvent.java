// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.event;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import net.solvato.macros.interfaces.IMacroEvent;
import net.solvato.macros.interfaces.IMacroEventVariableProvider;

/** A built-in event: its variables take the values it is sent with, in order. */
public class MacroEvent implements IMacroEvent {
    private final int id;
    private final String name;
    private final String[] variableNames;

    MacroEvent(int id, String name, String... variableNames) {
        this.id = id;
        this.name = name;
        this.variableNames = variableNames;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public IMacroEventVariableProvider getVariableProvider(String[] instanceVariables) {
        Provider provider = new Provider();
        provider.initInstance(instanceVariables);
        return provider;
    }

    private class Provider implements IMacroEventVariableProvider {
        private String[] values = new String[0];

        public void initInstance(String[] instanceVariables) {
            values = instanceVariables;
        }

        public Object getVariable(String variableName) {
            int index = Arrays.asList(variableNames).indexOf(variableName);
            return index < 0 ? null : index < values.length ? values[index] : "";
        }

        public Set<String> getVariables() {
            return new LinkedHashSet<>(Arrays.asList(variableNames));
        }

        public void updateVariables(boolean clock) {
        }

        public void onInit() {
        }
    }
}
