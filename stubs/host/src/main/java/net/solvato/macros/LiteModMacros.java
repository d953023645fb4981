// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.client.Minecraft;
import net.solvato.macros.core.MacroModCore;
import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.actions.ScriptActionLog;
import net.solvato.macros.scripting.actions.ScriptActionPush;
import net.solvato.macros.scripting.actions.ScriptActionSet;
import net.solvato.macros.scripting.api.IScriptAction;

/** The mod: its loader (a URLClassLoader) is the one modules go into. */
public class LiteModMacros {
    /**
     * Registers the mod's own commands, puts every jar of &lt;macros dir&gt;/modules on this class's
     * loader, then makes and inits each ScriptAction* class in them that is an IScriptAction.
     */
    public void init() throws Exception {
        ScriptAction.registerAction(new ScriptActionLog());
        ScriptAction.registerAction(new ScriptActionSet());
        ScriptAction.registerAction(new ScriptActionPush());
        File[] jars = new File(MacroModCore.getMacrosDirectory(), "modules").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) {
            return;
        }
        Arrays.sort(jars);
        ClassLoader loader = LiteModMacros.class.getClassLoader();
        Method addURL = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
        addURL.setAccessible(true);
        for (File jar : jars) {
            addURL.invoke(loader, jar.toURI().toURL());
        }
        for (File jar : jars) {
            try (ZipFile zip = new ZipFile(jar)) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    String name = entry.getName();
                    String simpleName = name.substring(name.lastIndexOf('/') + 1);
                    if (simpleName.startsWith("ScriptAction") && simpleName.endsWith(".class") && !simpleName.contains("$")) {
                        try {
                            Class<?> moduleClass = loader.loadClass(name.substring(0, name.length() - 6).replace('/', '.'));
                            if (IScriptAction.class.isAssignableFrom(moduleClass)) {
                                ((IScriptAction) moduleClass.newInstance()).onInit();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /** One game tick. */
    public void onRunGameLoop(Minecraft minecraft) {
        MacroModCore.getMacroManager().onTick();
    }
}
