// The host's part: starts the macros mod stand-in as the game does, then ticks it and reads input.
package launcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.solvato.macros.LiteModMacros;
import net.solvato.macros.core.MacroModCore;
import net.solvato.macros.core.MacroTemplate;
import net.solvato.macros.core.MacroType;
import net.solvato.macros.core.Macros;
import net.solvato.macros.gui.screens.GuiMacroParam;

/**
 * Input lines: "key N" presses key N (28 Enter and 1 Escape close an open prompt); with a prompt
 * open any other line is its text, sent as with Enter; otherwise the line is a script to play
 * ($${ }$$ may be left out).
 */
public class Launcher {
    private static final Pattern keyPress = Pattern.compile("^key (\\d+)$");

    /** Loads the mod's classes again in a URLClassLoader of their own, as the game does, and runs them there. */
    public static void main(String[] args) throws Exception {
        String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[entries.length];
        for (int i = 0; i < entries.length; i++) {
            urls[i] = new File(entries[i]).toURI().toURL();
        }
        URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
        loader.loadClass(Launcher.class.getName()).getMethod("run").invoke(null);
    }

    public static void run() throws Exception {
        LiteModMacros mod = new LiteModMacros();
        mod.init();
        Minecraft minecraft = Minecraft.getInstance();
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(() -> {
            try {
                mod.onRunGameLoop(minecraft);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }, 50, 50, TimeUnit.MILLISECONDS);

        Macros macros = MacroModCore.getMacroManager();
        MacroTemplate console = new MacroTemplate(macros, MacroType.getNextFreeIndex("console"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = input.readLine()) != null; ) {
            Matcher key = keyPress.matcher(line.trim());
            Object screen = minecraft.currentScreen;
            if (key.matches()) {
                int code = Integer.parseInt(key.group(1));
                if (screen instanceof GuiMacroParam && (code == 28 || code == 1)) {
                    ((GuiMacroParam) screen).close(null, code == 28);
                } else {
                    macros.pressKey(code);
                }
            } else if (screen instanceof GuiMacroParam) {
                ((GuiMacroParam) screen).close(line, true);
            } else if (!line.trim().isEmpty()) {
                console.setKeyDownMacro(line.trim().startsWith("$${") ? line : "$${" + line + "}$$");
                macros.playMacro(console, false, null);
            }
        }
        // the socket.io client's threads are no daemons
        System.exit(0);
    }
}
