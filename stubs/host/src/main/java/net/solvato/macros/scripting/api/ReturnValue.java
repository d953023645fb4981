// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.scripting.api;

public class ReturnValue implements IReturnValue {
    private final String value;
    private final int intValue;
    private final boolean boolValue;

    public ReturnValue(String value) {
        this.value = value;
        int parsed;
        try {
            parsed = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            parsed = 0;
        }
        this.intValue = parsed;
        this.boolValue = "true".equalsIgnoreCase(value) || parsed != 0;
    }

    public ReturnValue(boolean value) {
        this.value = String.valueOf(value);
        this.intValue = value ? 1 : 0;
        this.boolValue = value;
    }

    public String getRemoteMessage() {
        return null;
    }

    public String getLocalMessage() {
        return null;
    }

    public String getString() {
        return value;
    }

    public int getInteger() {
        return intValue;
    }

    public boolean getBoolean() {
        return boolValue;
    }
}
