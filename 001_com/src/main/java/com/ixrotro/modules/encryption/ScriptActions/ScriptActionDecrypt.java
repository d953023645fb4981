/*
 * Implements the script action decrypt, which replaces the text in a string variable with its AES
 * decryption. The first parameter names the variable and the second is parsed into the key text,
 * whose bytes form the key; the variable value is MIME Base64 decoded, deciphered, and the result
 * written back to the same variable.
 */
package com.ixrotro.modules.encryption.ScriptActions;

import com.ixrotro.modules.CloudScript.Info.ModuleInfo;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.ScriptCore;
import net.solvato.macros.scripting.api.APIVersion;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IScriptActionProvider;

import java.util.Base64;

@APIVersion(ModuleInfo.API_VERSION)
public class ScriptActionDecrypt extends ScriptAction
{    
    public ScriptActionDecrypt()
    {
        super("decrypt");
    }

    public boolean isThreadSafe()
    {
        return false;
    }
    
    @Override
    public IReturnValue execute(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] flatParams)
    {
    	// Any other parameter count does nothing.
    	if (flatParams.length == 2)
        {
            String variableName = flatParams[0].toLowerCase();
            Key key = new SecretKeySpec(ScriptCore.parseVars(provider, macro, flatParams[1], false).getBytes(), 
            		"AES");
            
            // Only string variables, whose names start with & or @&, are handled; others are
            // ignored without a message.
            if (variableName.startsWith("&") || variableName.startsWith("@&"))
            {
                String sourceString = ScriptCore.parseVars(provider, macro, "%" + variableName + "%", false);
                try {
					String decrypted = decrypt(sourceString, key);
					ScriptCore.setVariable(provider, macro, variableName, decrypted);
				} catch (Exception e) {
					// A rejected key, bad padding or malformed Base64 all land here, leaving the
					// variable unchanged and reporting a chat message instead.
					provider.actionAddChatMessage("§f[§9§l§oProject §c§l§oAMS§f] §cErro, Chave de criptografia incorreta...");
				}
            }
        }
        return null;
    }
    
	public String decrypt(String encryptedValue, Key key) throws Exception
	{
		byte[] decodedValue = Base64.getMimeDecoder().decode(encryptedValue);
		
		return new String(decrypt(decodedValue, key));
	}
	
	public byte[] decrypt(byte[] decodedValue, Key key) throws Exception
	{
		// Only the algorithm is named, so the cipher provider's default mode and padding apply;
		// encrypt uses the same name, so both sides agree.
		Cipher c = Cipher.getInstance("AES");
		c.init(Cipher.DECRYPT_MODE, key);
		return c.doFinal(decodedValue);
	}
    
    @Override
    public void onInit()
    {
        this.registerAction(this);
    }
}
