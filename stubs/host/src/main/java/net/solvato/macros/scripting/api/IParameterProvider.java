// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.scripting.api;

public interface IParameterProvider {
    String provideParameters(String macro);
}
