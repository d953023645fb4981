/*
 * Script action whose onInit keeps the API 26 CloudScript jar in the macros CloudScript folder
 * current, then hands off to ModuleLoader to load it. It queries a remote update check with the
 * MD5 of the local jar, or a fixed hash when no jar exists, and reads the ok flag from the JSON
 * reply. When a download is called for, it fetches the jar into a temporary file and moves that
 * over the real one. Check and download failures are printed and the load still runs. The
 * exception is a check for a missing jar that answers not ok, which returns early.
 */
package com.ixrotro.modules.api26;

import com.ixrotro.modules.ModuleLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;

import net.solvato.macros.core.Macros;
import net.solvato.macros.scripting.api.APIVersion;
import net.solvato.macros.scripting.parser.ScriptAction;
import net.solvato.macros.scripting.parser.ScriptContext;

import org.apache.commons.io.FileUtils;

@APIVersion(26)
public class ScriptActionUpdater extends ScriptAction
{   
    final static int ApiVersion = 26;
    
    public ScriptActionUpdater()
    {
        super(ScriptContext.MAIN, "null");
    }
    
    /**
     * Streams the file through MD5 in 8192-byte chunks and returns lowercase hex; BigInteger drops
     * leading zeros, so a digest starting with byte 0x0a yields a 31-character string starting
     * with a.
     */
    private String CalculateHash(File f) throws Exception
    {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream is = new FileInputStream(f);

        byte[] buffer = new byte[8192];
        
        try {
            int read = 0;
            
            // read returns -1 at end of file, which ends the loop.
            while ((read = is.read(buffer)) > 0) 
            {
                digest.update(buffer, 0, read);
            }
            
            byte[] md5sum = digest.digest();
            BigInteger bigInt = new BigInteger(1, md5sum);
            return bigInt.toString(16);
        }
        catch (IOException ex) 
        {
            throw new Exception("Unable to process file for MD5", ex);
        }
        finally {
            try {
                is.close();
            }
            catch (IOException ex) {
                throw new Exception("Unable to close input stream for MD5 calculation", ex);
            }
        }
    }
    
    /**
     * Sends a User-Agent header and returns the whole response body, with lines joined and no
     * separators, so line breaks in the reply are dropped.
     */
    private String UrlToString(String Url) throws Exception
    {
        URL checkUpdate = new URL(Url);
        URLConnection hc = checkUpdate.openConnection();
        hc.setRequestProperty("User-Agent","CloudScriptUpdater");
        BufferedReader reader = new BufferedReader(new InputStreamReader(hc.getInputStream()));

        String line;
        StringBuilder result = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        reader.close();
        
        return result.toString();
    }
    
    public void onInit()
    {
        File folder = new File(Macros.getInstance().getMacrosDirectory(), "CloudScript");
        
        if (!folder.exists())
        {
            folder.mkdirs();
        }
        
        File f = new File(folder, "CloudScript-Api26.jar");
        // Downloads land here first and replace the jar only once complete.
        File download = new File(folder, f.getName() + ".part");
        
        // With no local jar, the check sends a fixed hash and ok=true means download; with a jar
        // present, its MD5 is sent and ok=true means it is out of date.
        if (!f.exists())
        {
            try {
                JsonObject result = (JsonObject) new JsonParser().parse(UrlToString("https://cdn.modhost.example/checkupdate.php?file=modules/26/CloudScript-Api26.jar&hash=0000000000000000"));
                
                boolean ok = result.get("ok").getAsBoolean();
                
                if (!ok)
                {
                    System.out.println("[Updater] CloudScript nao encontrado no servidor!");
                    // Returning here skips loadCloudScript, which would find no jar anyway.
                    return;
                }
                else
                {
                    System.out.println("[Updater] CloudScript nao encontrado, iniciando download!");
                    // The nocache parameter carries the current time, so each request URL differs.
                    FileUtils.copyURLToFile(new URL("https://cdn.modhost.example/files/modules/26/CloudScript-Api26.jar?nocache=" + System.currentTimeMillis()), download);
                    // Runs only after copyURLToFile returns, so a download that throws leaves any
                    // existing jar in place.
                    Files.move(download.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    System.out.println("[Updater] Download Concluido!");
                }    
            }
            
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        else
        {
            try {
                JsonObject result = (JsonObject) new JsonParser().parse(UrlToString("https://cdn.modhost.example/checkupdate.php?file=modules/26/CloudScript-Api26.jar&hash=" + CalculateHash(f)));
                
                // Gson's get returns null for a missing ok key, and the resulting
                // NullPointerException is caught and logged below.
                boolean ok = result.get("ok").getAsBoolean();
                
                if (ok)
                {
                    System.out.println("[Updater] CloudScript Desatualizado! Atualizando");          
                    FileUtils.copyURLToFile(new URL("https://cdn.modhost.example/files/modules/26/CloudScript-Api26.jar?nocache=" + System.currentTimeMillis()), download);
                    Files.move(download.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    System.out.println("[Updater] Download Concluido!");
                }
                else
                {
                    System.out.println("[Updater] CloudScript Atualizado! Nada a ser feito.");
                }
            }
            catch (Exception e)
            {
                System.out.println("[Updater] Erro ao verificar atualiza\u00e7oes para o CloudScript");
                e.printStackTrace();
            }
        }
        
        System.out.println("[Updater] Inicializando o cloudscript");
        
        // Reached on every path except the early return, whether or not the check or download
        // succeeded.
        ModuleLoader.loadCloudScript(ApiVersion);
    }
}
