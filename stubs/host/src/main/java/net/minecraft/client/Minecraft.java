// Stand-in for the game (Minecraft 1.5.2): only what CloudScript and the macros mod call.
package net.minecraft.client;

public class Minecraft {
    private static final Minecraft instance = new Minecraft();

    /** The session; setting minecraft.username, default "Player". */
    public final Session k = new Session(System.getProperty("minecraft.username", "Player"));

    /** The open screen, null in game. */
    public volatile Object currentScreen;

    public static Minecraft x() {
        return instance;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public static class Session {
        /** The player's name. */
        public final String a;

        Session(String name) {
            this.a = name;
        }
    }
}
