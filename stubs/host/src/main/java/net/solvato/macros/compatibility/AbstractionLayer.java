// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.compatibility;

import net.minecraft.client.Minecraft;

/** The game as the mod sees it: chat, sounds and screens go to standard output. */
public class AbstractionLayer {
    public AbstractionLayer() {
    }

    /** Formatting codes (§ and a letter) are dropped, as the chat shows no codes. */
    public static void addChatMessage(String message) {
        System.out.println("[Chat] " + message.replaceAll("§.", ""));
    }

    public static void playSoundFX(String name, float volume, float pitch) {
        System.out.println("[Sound] " + name);
    }

    /** The stand-in plays a single-player world. */
    public static boolean isMultiplayerWorld() {
        return false;
    }

    public void displayGuiScreen(Object screen) {
        Minecraft.getInstance().currentScreen = screen;
        if (screen != null) {
            System.out.println("[Screen] " + screen);
        }
    }
}
