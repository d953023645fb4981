// Stand-in for Discord RPC (not served): only what CloudScript calls.
package net.arikia.dev.drpc;

public class DiscordUser {
    public String userId;
    public String username;
    public String discriminator;
    public String avatar;
}
