// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.interfaces;

public interface IMacroEvent {
    /** The event's index: its macro is 1000 + this. */
    int getId();

    String getName();

    IMacroEventVariableProvider getVariableProvider(String[] instanceVariables);
}
