/*
 * Downloads, updates and loads CloudScript extension jars into the game's class loader. loadModule
 * only handles names tagged "-Api" plus the API version. It maps each name to a fixed local jar
 * name and asks the download server's checkupdate endpoint whether to fetch the jar, when it is
 * absent, or refresh it, when the jar exists. Downloads go to a ".part" file that is then moved
 * over the jar. The jar is then added to the class loader, and top-level classes with the prefixes
 * CloudScriptAction, CloudVariableProvider or CloudScriptedIterator are instantiated and
 * initialised when they implement the matching API interface and carry an accepted APIVersion.
 * loadedModules keeps one loader instance from loading a jar twice.
 */
package com.ixrotro.modules.CloudScript.Core;

import com.ixrotro.modules.CloudScript.Info.ModuleInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.solvato.macros.LiteModMacros;
import net.solvato.macros.core.MacroModCore;
import net.solvato.macros.scripting.api.APIVersion;
import net.solvato.macros.scripting.api.IMacrosAPIModule;
import net.solvato.macros.scripting.api.IScriptAction;
import net.solvato.macros.scripting.api.IScriptedIterator;
import net.solvato.macros.scripting.api.IVariableProvider;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class ModuleLoader {
	static final int ApiVersion = ModuleInfo.API_VERSION;
	/**
	 * Base URL for both the update check and the jar download; it can be overridden with the
	 * cloudscript.downloads system property.
	 */
	static final String Downloads = System.getProperty("cloudscript.downloads", "https://downloads.example");
	public ModuleLoader() {
	}


	/**
	 * File equality is path-based, so membership is decided by the computed jar path.
	 */
	List<File> loadedModules = new LinkedList();
	public boolean loadModule(String moduleFullName) 
	{
		// With API version N, "Chat-ApiN" is processed, while "Chat" is skipped and reported as
		// success without any download or loading.
		if(!moduleFullName.contains("-Api"+ApiVersion)) return true;
	    	// Only the text before the first '-' is kept: "Chat-ApiN-x" gives "Chat".
	    	String moduleName = moduleFullName.split("-")[0];
			File folder = new File(new File(MacroModCore.getMacrosDirectory(), "CloudScript"), "modules");
			// A name-based UUID of "Chat-ApiN" is built; its last group of 12 hex digits forms
			// "CS-<hex>.jar", so the file name is the same for the same name and version on every
			// run.
			File module = new File(folder,"CS-"+UUID.nameUUIDFromBytes((moduleName+"-Api"+ApiVersion).getBytes()).toString().split("-")[4]+".jar");
			// Downloads land here first and replace the module only once complete.
			File download = new File(folder, module.getName()+".part");

	    	if(!folder.exists())folder.mkdirs();
	    	// A jar that is already loaded returns at once, without an update check.
	    	if(loadedModules.contains(module))return true;
	    	else
	    	{
	    		if(!module.exists())
	    		{
	    			try {
					     
	    				JSONObject result = new JSONObject(UrlToString(Downloads+"/checkupdate.php?file=modules/"+ApiVersion+"/"+moduleName+"-Api"+ApiVersion+".jar&hash=0000000000000000"));
	    				// For a missing jar, "ok" means the server has the file; false ends with
	    				// no download and a false result.
	    				boolean ok = result.getBoolean("ok");
	    				if(!ok) {
		    				System.out.println("[CloudScript Updater] Modulo nao encontrado no servidor!");
	    					return false;
	    				}
		    			System.out.println("[CloudScript Updater] Modulo nao encontrado, iniciando download!");
		    			   // The nocache timestamp makes each URL unique. Copying to ".part" and
		    			   // then moving with REPLACE_EXISTING keeps a partial download from ever
		    			   // sitting under the module's name.
		    			   FileUtils.copyURLToFile(new URL(Downloads+"/files/modules/"+ApiVersion+"/"+moduleName+"-Api"+ApiVersion+".jar?nocache="+System.currentTimeMillis()), download);
		    			   Files.move(download.toPath(), module.toPath(), StandardCopyOption.REPLACE_EXISTING);
		    			System.out.println("[CloudScript Updater] Download Concluido!");
	    			}catch (Exception e) {

	    				// A failed first download is only logged; the jar then does not exist, so
	    				// the method ends with false.
	    				e.printStackTrace();
	    			}
	    		}
	    		else 
	    		{	 
	    			try {
					     
	    				// The local jar's MD5 goes in the hash parameter.
	    				JSONObject result = new JSONObject(UrlToString(Downloads+"/checkupdate.php?file=modules/"+ApiVersion+"/"+moduleName+"-Api"+ApiVersion+".jar&hash="+CalculateHash(module)));
	    				boolean ok = result.getBoolean("ok");
	    				// Here "ok" true means a new copy must be fetched, the reverse of its
	    				// meaning in the missing-jar branch above.
	    				if(ok) {
		    				System.out.println("[CloudScript Updater] Modulo Desatualizado! Atualizando");
			    			   FileUtils.copyURLToFile(new URL(Downloads+"/files/modules/"+ApiVersion+"/"+moduleName+"-Api"+ApiVersion+".jar?nocache="+System.currentTimeMillis()), download);
			    			   Files.move(download.toPath(), module.toPath(), StandardCopyOption.REPLACE_EXISTING);
			    			System.out.println("[CloudScript Updater] Download Concluido!");
	    				}
	    				else System.out.println("[CloudScript Updater] Modulo Atualizado! Nada a ser feito.");
	    			}catch (Exception e) {
	    				// If the check or update fails, the existing jar is kept and still loaded
	    				// below.
	    				System.out.println("[CloudScript Updater] Erro ao verificar atualizaçoes para o Modulo: "+moduleName);
	    				e.printStackTrace();
	    			}
	    			
	    		}
	    	}

	    	// Both branches arrive here; loading happens only when a jar is on disk.
	    	if(module.exists() && !loadedModules.contains(module))
	    	{
	    		try	
	    	{
	    	ClassLoader classLoader = LiteModMacros.class.getClassLoader();
	    	// Reflection reaches the protected addURL method. The invoke call needs the loader of
	    	// LiteModMacros to be a URLClassLoader; otherwise it throws, and the exception handler
	    	// below makes the method return false.
	    	Method addURL = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
	    	addURL.setAccessible(true);

	    	if (module.isFile()) {
	    	addURL.invoke(classLoader, module.toURI().toURL());
	    	}
		     ZipFile zip = new ZipFile(module);
		     Enumeration<? extends ZipEntry> entries = zip.entries();

	        while (entries.hasMoreElements()) 
	        {
	            ZipEntry zipentry = entries.nextElement();
	            // Only the last path segment is checked for prefixes. Names containing "$" are
	            // skipped, which excludes nested and anonymous classes.
	            String className = new File(zipentry.getName()).getName();

	            if (!zipentry.isDirectory() && className.endsWith(".class") && !className.contains("$")) 
	            {
	            	// Everything from the first '.' onward is cut:
	            	// "a/b/CloudScriptActionFoo.class" gives "a/b/CloudScriptActionFoo", and
	            	// addModule turns the slashes into dots.
	            	String fullClassName = zipentry.getName().split("\\.")[0];

	            	if (className.startsWith("CloudScriptAction"))
                    {
                        addModule(classLoader, IScriptAction.class, fullClassName);
                    }

                    if (className.startsWith("CloudVariableProvider"))
                    {
                        addModule(classLoader, IVariableProvider.class, fullClassName);
                    }

                    if (className.startsWith("CloudScriptedIterator"))
                    {
                        addModule(classLoader, IScriptedIterator.class, fullClassName);
                    }

	            }
	        }
	        zip.close();
	        // A jar is recorded only after its whole scan completes; any exception before this
	        // point leaves it unrecorded and returns false.
	        loadedModules.add(module);
			return true;
	    	}	
	    	catch (Exception e) {e.printStackTrace();}
	    	}

	    	
	    	return false;
	    }
                                                                                                                                        
   /**
    * Loads the named class, ignores it if it does not implement the required interface or fails
    * the version check, and otherwise creates it through its no-argument constructor and calls
    * onInit. Every exception is printed and kept here, so one bad class does not stop the scan of
    * the rest of the jar.
    */
   private void addModule(ClassLoader classLoader, Class<? extends IMacrosAPIModule> moduleClassType, String className)
   {
          try
          {
                 className = className.replace('/', '.');
                 Class<?> moduleClass = classLoader.loadClass(className);
                 if (!moduleClassType.isAssignableFrom(moduleClass)) return;
                                                                                        
                 if (checkAPIVersion(moduleClass))
                 {
                        try
                        {
                               IMacrosAPIModule moduleInstance = (IMacrosAPIModule)moduleClass.newInstance();
                               if (moduleInstance != null) moduleInstance.onInit();
                        }
                        catch (Exception ex)
                        {
                               ex.printStackTrace();
                        }
                 }
          }
          catch (final Exception ex)
          {
                 ex.printStackTrace();
          }
   }
                                                          
  private static boolean checkAPIVersion(final Class<?> moduleClass)
  {
         final APIVersion versionAnnotation = moduleClass.getAnnotation(APIVersion.class);
         // Classes without an APIVersion annotation are rejected.
         if (versionAnnotation == null) return false;
         final int version = versionAnnotation.value();
         // With ApiVersion N, only the annotation values -N and 0 pass; N itself is rejected.
         return (version == -ApiVersion || version == 0);
  }

	    /**
	     * Streams the file through MD5 in 8 KiB chunks and returns the digest as hexadecimal.
	     * Because BigInteger drops leading zeros, the result can be shorter than 32 characters.
	     */
	    private String CalculateHash(File f) throws Exception
	    {
	       MessageDigest digest = MessageDigest.getInstance("MD5");
	       InputStream is = new FileInputStream(f);
	       byte[] buffer = new byte[8192];
	       int read = 0;
	       try {
	           while( (read = is.read(buffer)) > 0)
	           {
	               digest.update(buffer, 0, read);
	           }
	           byte[] md5sum = digest.digest();
	           BigInteger bigInt = new BigInteger(1, md5sum);
	           return bigInt.toString(16);
	       }
	       catch(IOException e) {
	           // Read errors and close errors are both rethrown unchecked; loadModule's catch logs
	           // them and keeps the existing jar.
	           throw new RuntimeException("Unable to process file for MD5", e);
	       }
	       finally {
	           try {
	               is.close();
	           }
	           catch(IOException e)
	           {
	               throw new RuntimeException("Unable to close input stream for MD5 calculation", e);
	           }
	       }
	    }

	    /**
	     * Reads the whole response body and joins its lines without separators, which still parses
	     * as JSON. Any connection or read error is thrown to the caller.
	     */
	    private String UrlToString(String Url) throws Exception{
	        URL checkUpdate = new URL(Url);
	        URLConnection hc = checkUpdate.openConnection();
	        hc.setRequestProperty("User-Agent", "CloudScriptUpdater");
	        BufferedReader reader = new BufferedReader(new InputStreamReader(hc.getInputStream()));
	        String line;
	        StringBuilder result = new StringBuilder();
	        while((line = reader.readLine()) != null) {
	          result.append(line);
	        }
	        reader.close();
	        return result.toString();    	
	    
	    }

}
