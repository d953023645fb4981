// Stand-in for Discord RPC (not served): only what CloudScript calls.
package net.arikia.dev.drpc;

/** Logs in as the user of the settings discord.username, .discriminator, .userid and .avatar. */
public class DiscordRPC {
    public static void discordInitialize(String applicationId, DiscordEventHandlers handlers, boolean autoRegister) {
        if (handlers.ready != null) {
            DiscordUser user = new DiscordUser();
            user.username = System.getProperty("discord.username", "Player");
            user.discriminator = System.getProperty("discord.discriminator", "0000");
            user.userId = System.getProperty("discord.userid", "0");
            user.avatar = System.getProperty("discord.avatar", "");
            handlers.ready.apply(user);
        }
    }

    /** Registers the game's launch command with Discord: nothing to do here. */
    public static void discordRegister(String applicationId, String command) {
    }
}
