// Stand-in for Discord RPC (not served): only what CloudScript calls.
package net.arikia.dev.drpc.callbacks;

import net.arikia.dev.drpc.DiscordUser;

public interface ReadyCallback {
    void apply(DiscordUser user);
}
