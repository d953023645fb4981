// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.scripting;

import net.solvato.macros.scripting.api.ReturnValue;

/** A return value that is a chat message to send: it cannot be stored in a variable. */
public class ReturnValueChat extends ReturnValue {
    public ReturnValueChat(String message) {
        super(message);
    }

    @Override
    public String getRemoteMessage() {
        return getString();
    }
}
