// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.scripting;

import net.minecraft.client.Minecraft;

public class VariableProviderPlayer {
    /** NONE with no screen open, else the screen's name. */
    public static String getNameOfCurrentGuiScreen() {
        Object screen = Minecraft.getInstance().currentScreen;
        return screen == null ? "NONE" : screen.getClass().getSimpleName().toUpperCase();
    }
}
