// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.core.params;

/** The text field of a prompt; the screen shows each new value. */
public class MacroParam {
    private volatile String value;

    public MacroParam(String value) {
        this.value = value;
    }

    public String getParameterValue() {
        return value;
    }

    public void setParameterValue(String value) {
        this.value = value;
        System.out.println("[Prompt] " + value);
    }
}
