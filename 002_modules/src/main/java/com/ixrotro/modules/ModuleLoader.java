/*
 * Loads the CloudScript module jar for a given API version from the CloudScript folder under the
 * macros directory, and starts the classes it holds. loadCloudScript adds the jar to the class
 * loader that loaded LiteModMacros. It then walks the jar's entries and sends each top-level class
 * to one of three helpers, chosen by the prefix of its simple name. Each helper loads the class
 * through that same loader, checks that it implements the matching scripting interface, creates an
 * instance with the no-argument constructor and calls onInit. Every exception is printed and
 * swallowed, so none reaches the caller.
 */
package com.ixrotro.modules;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.solvato.macros.LiteModMacros;
import net.solvato.macros.core.MacroModCore;
import net.solvato.macros.scripting.api.IScriptAction;
import net.solvato.macros.scripting.api.IScriptedIterator;
import net.solvato.macros.scripting.api.IVariableProvider;

public class ModuleLoader
{

    /**
     * ApiVersion picks the file name, so 18 gives CloudScript-Api18.jar. If that file is absent,
     * the method returns without doing anything.
     */
    public static void loadCloudScript(int ApiVersion)
    {
        File module = new File(new File(MacroModCore.getMacrosDirectory(), "CloudScript"), "CloudScript-Api" + ApiVersion + ".jar");

        if(!module.exists())
            return;
        
        try (ZipInputStream zipinputstream = new ZipInputStream(new FileInputStream(module)))
        {

            // invoke below needs this loader to be a URLClassLoader. If it is not, invoke throws
            // and the catch at the end stops the whole load.
            ClassLoader minecraftClassLoader = LiteModMacros.class.getClassLoader();


            // addURL is protected, so it is opened up to put the module jar on the class loader's path
            Method addURL = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
            addURL.setAccessible(true);


            if (module.isFile())
            {
                // This must run before the entry loop, because each helper finds classes by name
                // through this loader and could not see the jar's classes otherwise.
                addURL.invoke(minecraftClassLoader, module.toURI().toURL());
            }

            while (true)
            {
                ZipEntry zipentry = zipinputstream.getNextEntry();

                if (zipentry == null)
                {
                    break;
                }

                // Only the last path segment is used by the filters, so
                // com/x/ScriptActionFoo.class gives ScriptActionFoo.class.
                String className = new File(zipentry.getName()).getName();

                // Skips directories, non-class resources and nested or anonymous classes, whose
                // names contain $.
                if (zipentry.isDirectory() || !className.endsWith(".class") || className.contains("$"))
                {
                    continue;
                }

                // Drops the extension but keeps the slash-separated path, so
                // com/x/ScriptActionFoo.class becomes com/x/ScriptActionFoo; the helpers turn the
                // slashes into dots.
                String fullClassName = zipentry.getName().split("\\.")[0];

                // A class whose name matches none of the three prefixes is ignored, and the
                // instance a helper returns is not kept here.
                if (className.startsWith("ScriptAction"))
                {
                    addModuleAction(minecraftClassLoader, fullClassName);
                }
                else if (className.startsWith("VariableProvider"))
                {
                    addModuleVariableProvider(minecraftClassLoader, fullClassName);
                }
                else if (className.startsWith("ScriptedIterator"))
                {
                    addModuleIterator(minecraftClassLoader, fullClassName);
                }
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Turns the path into a dotted class name and loads it. It returns a new instance after
     * calling onInit, or null when the class is not an IScriptAction or any step throws.
     * newInstance needs an accessible no-argument constructor.
     */
    private static IScriptAction addModuleAction(ClassLoader minecraftClassLoader, String className)
    {
        try
        {
            className = className.replace('/', '.');
            Class moduleClass = minecraftClassLoader.loadClass(className);

            if (!IScriptAction.class.isAssignableFrom(moduleClass))
                return null;

            IScriptAction customScriptAction = (IScriptAction)moduleClass.newInstance();

            if (customScriptAction == null)
                return null;

            customScriptAction.onInit();

            return customScriptAction;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as addModuleAction, for IVariableProvider classes.
     */
    private static IVariableProvider addModuleVariableProvider(ClassLoader minecraftClassLoader, String className)
    {
        try
        {
            className = className.replace('/', '.');
            Class moduleClass = minecraftClassLoader.loadClass(className);

            if (!IVariableProvider.class.isAssignableFrom(moduleClass))
                return null;

            IVariableProvider customVariableProvider = (IVariableProvider)moduleClass.newInstance();

            if (customVariableProvider == null)
                return null;

            customVariableProvider.onInit();

            return customVariableProvider;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as addModuleAction, for IScriptedIterator classes.
     */
    private static IScriptedIterator addModuleIterator(ClassLoader minecraftClassLoader, String className)
    {
        try
        {
            className = className.replace('/', '.');
            Class moduleClass = minecraftClassLoader.loadClass(className);

            if (!IScriptedIterator.class.isAssignableFrom(moduleClass))
                return null;

            IScriptedIterator customIterator = (IScriptedIterator)moduleClass.newInstance();

            if (customIterator == null)
                return null;

            customIterator.onInit();

            return customIterator;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            return null;
        }
    }

}
