/*
 * A script action whose onInit keeps the CloudScript jar for API 18 up to date and then loads it.
 * onInit makes sure the CloudScript folder exists and asks a remote update-check endpoint whether
 * a download is needed, sending the MD5 of the local jar when there is one. When the JSON reply's
 * ok field is true, it downloads the jar into a .part file and moves that over the jar. It then
 * calls ModuleLoader.loadCloudScript, except when there is no local jar and the server reports
 * none either.
 */
package com.ixrotro.modules.api18;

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

import net.solvato.macros.core.MacroModCore;
import net.solvato.macros.scripting.api.APIVersion;
import net.solvato.macros.scripting.parser.ScriptAction;
import net.solvato.macros.scripting.parser.ScriptContext;

import org.apache.commons.io.FileUtils;

@APIVersion(18)
public class ScriptActionUpdater extends ScriptAction {
    
    /**
     * Sets both the jar name and the server path segment, giving CloudScript-Api18.jar under
     * modules/18.
     */
    final static int ApiVersion = 18;
    
    public ScriptActionUpdater() {
        super(ScriptContext.getContext("dummy"), "");
    }
    
    /**
     * Streams the file through MD5 in 8 KB chunks and returns the digest as lowercase hex.
     * BigInteger drops leading zeros, so a digest that starts with a zero byte gives fewer than 32
     * characters.
     */
    private String CalculateHash(File f) throws Exception {
        
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream is = new FileInputStream(f);
        byte[] buffer = new byte[8192];
        int read = 0;
        
        try {
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // Signum 1 reads the bytes as a positive number, so no minus sign appears even when
            // the first byte has its high bit set.
            BigInteger bigInt = new BigInteger(1, md5sum);
            return bigInt.toString(16);
        } catch(IOException e) {
            throw new Exception("Unable to process file for MD5", e);
        } finally {
            // An exception thrown here from finally replaces the hash or the earlier exception
            // from the try block.
            try {
                is.close();
            } catch(IOException e) {
                throw new Exception("Unable to close input stream for MD5 calculation", e);
            }
        }
    }
    
    /**
     * Sends a custom User-Agent and returns the body with its line breaks removed, since readLine
     * strips them. The reader decodes with the platform default charset.
     */
    private String UrlToString(String Url) throws Exception {
        URL checkUpdate = new URL(Url);
        URLConnection hc = checkUpdate.openConnection();
        hc.setRequestProperty("User-Agent","CloudScriptUpdater");
        BufferedReader reader = new BufferedReader(new InputStreamReader(hc.getInputStream()));
        
        String line;
        StringBuilder result = new StringBuilder();
        
        while ((line = reader.readLine()) != null)
        {
            result.append(line);
        }
        reader.close();
        return result.toString();
    }
    
    @Override
    public void onInit() {
        
        File folder = new File(MacroModCore.getMacrosDirectory(), "CloudScript");
        
        if(!folder.exists())
        {
            folder.mkdirs();
        }
        
        File f = new File(folder, "CloudScript-Api" + ApiVersion + ".jar");
        // Downloads land here first and replace the jar only once complete.
        File download = new File(folder, f.getName() + ".part");
        
        // With no local jar there is nothing to hash, so the check sends a fixed hash string;
        // otherwise the real MD5 is sent.
        if(!f.exists())
        {
            try
            {
                JsonObject result = (JsonObject) new JsonParser().parse(this.UrlToString("https://download.modhost.example/checkupdate.php?file=modules/" + ApiVersion + "/CloudScript-Api" + ApiVersion + ".jar&hash=0000000000000000"));
                
                // A reply without ok, or one that is not a JSON object, throws. The catch below
                // then skips the download.
                boolean ok = result.get("ok").getAsBoolean();
                
                if(ok)
                {
                    System.out.println("[Updater] CloudScript nao encontrado, iniciando download!");
                    // Writing to the .part file first means the move runs only after copyURLToFile
                    // returns. The nocache value changes on each call.
                    FileUtils.copyURLToFile(new URL("https://download.modhost.example/files/modules/" + ApiVersion + "/CloudScript-Api" + ApiVersion + ".jar?nocache=" + System.currentTimeMillis()), download);
                    Files.move(download.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    System.out.println("[Updater] Download Concluido!");
                }
                else
                {
                    System.out.println("[Updater] CloudScript nao encontrado no servidor!");
                    // The only path that skips loading: no jar locally and none on the server.
                    return;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                JsonObject result = (JsonObject) new JsonParser().parse(this.UrlToString("https://download.modhost.example/checkupdate.php?file=modules/" + ApiVersion + "/CloudScript-Api" + ApiVersion + ".jar&hash=" + CalculateHash(f)));
                
                // In this branch, ok being true means the server treats the local hash as out of
                // date.
                boolean ok = result.get("ok").getAsBoolean();
                
                if(ok)
                {
                    System.out.println("[Updater] CloudScript Desatualizado! Atualizando");
                    FileUtils.copyURLToFile(new URL("https://download.modhost.example/files/modules/" + ApiVersion + "/CloudScript-Api" + ApiVersion + ".jar?nocache=" + System.currentTimeMillis()), download);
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
                System.out.println("[Updater] Erro ao verificar atualizaçoes para o CloudScript");
                e.printStackTrace();
            }
        }
        // Reached after a download, a check that needs nothing, or a failed check, so an existing
        // jar is still loaded when the server cannot be reached.
        System.out.println("[Updater] Inicializando o cloudscript");
        ModuleLoader.loadCloudScript(ApiVersion);
    }
    
}
