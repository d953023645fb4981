/*
 * Checks a download service at startup for the CloudScript jar for API version 10, fetches it into
 * the macros directory when it is missing or reported outdated, then has the module loader load
 * it. onInit drives everything: it hashes the local jar with CalculateHash, sends that hash
 * through UrlToString to the update-check endpoint and reads the boolean "ok" field of the JSON
 * reply. Downloads go to a ".part" file that is then moved over the jar.
 */
package com.ixrotro.modules.api10;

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
import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.api.APIVersion;

import org.apache.commons.io.FileUtils;

@APIVersion(10)
public class ScriptActionUpdater extends ScriptAction {

	static final int ApiVersion = 10;
	/**
	 * The system property "cloudscript.downloads" overrides this base URL; without it the default
	 * host is used.
	 */
	static final String Downloads = System.getProperty("cloudscript.downloads", "https://download.modupdates.example");

	public ScriptActionUpdater() {
		super("");
	}

	private String CalculateHash(File file) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream is = new FileInputStream(file);
		byte[] buffer = new byte[8192];

		try {
			int read = 0;

			// read returns -1 at end of stream, which ends the loop.
			while ((read = is.read(buffer)) > 0) {
				md.update(buffer, 0, read);
			}

			byte[] md5sum = md.digest();

			// Signum 1 makes the digest a positive number; toString(16) omits leading zeros, so
			// the hex string can be shorter than 32 characters.
			BigInteger bigInt = new BigInteger(1, md5sum);

			return bigInt.toString(16);
		} catch (IOException e) {
			throw new Exception("Unable to process file for MD5", e);
		} finally {
			// An IOException thrown here from close replaces any result or exception from the try
			// block.
			try {
				is.close();
			} catch (IOException e) {
				throw new Exception("Unable to close input stream for MD5 calculation", e);
			}
		}
	}

	private String UrlToString(String url) throws Exception {
		URL u = new URL(url);

		URLConnection uc = u.openConnection();
		uc.setRequestProperty("User-Agent", "CloudScriptUpdater");
		BufferedReader r = new BufferedReader(new InputStreamReader(uc.getInputStream()));

		StringBuilder data = new StringBuilder();

		String input = "";
		// readLine strips line terminators, so the lines are joined with no separator.
		while ((input = r.readLine()) != null) {
			data.append(input);
		}
		r.close();

		return data.toString();
	}

	@Override
	public void onInit() {

		File directory = new File(MacroModCore.getMacrosDirectory(), "CloudScript");

		if (!directory.exists()) {
			directory.mkdirs();
		}

		File f = new File(directory, "CloudScript-Api" + ApiVersion + ".jar");
		// Downloads land here first and replace the jar only once complete.
		File download = new File(directory, f.getName() + ".part");

		if (!f.exists()) {
			try {
				// No local copy yet, so a placeholder hash is sent
				JsonObject result = (JsonObject) new JsonParser()
						.parse(UrlToString(Downloads+"/checkupdate.php?file=modules/"+ApiVersion+"/CloudScript-Api"+ApiVersion+".jar&hash=0000000000000000"));
				// In this branch "ok" decides whether to download at all; when it is false, the
				// method returns before the jar is loaded.
				boolean ok = result.get("ok").getAsBoolean();
				if(!ok){
					System.out.println("[Updater] CloudScript nao encontrado no servidor!");
					return;
				}
				System.out.println("[Updater] CloudScript nao encontrado, iniciando download!");
				
				// The timestamp query parameter makes every download URL differ.
				FileUtils.copyURLToFile(
						new URL(Downloads+"/files/modules/"+ApiVersion+"/CloudScript-Api"+ApiVersion+".jar?nocache="
								+ System.currentTimeMillis()),
						download);
				// The jar is replaced only after copyURLToFile has finished writing the part file.
				Files.move(download.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
				
				System.out.println("[Updater] Download Concluido!");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				JsonObject result = (JsonObject) new JsonParser()
						.parse(UrlToString(Downloads+"/checkupdate.php?file=modules/"+ApiVersion+"/CloudScript-Api"+ApiVersion+".jar&hash="
								+ CalculateHash(f)));
				// Here a true "ok" means the local hash did not match and a new copy is
				// downloaded.
				boolean ok = result.get("ok").getAsBoolean();
				if (ok) {
					System.out.println("[Updater] CloudScript Desatualizado! Atualizando");
					FileUtils.copyURLToFile(
							new URL(Downloads+"/files/modules/"+ApiVersion+"/CloudScript-Api"+ApiVersion+".jar?nocache="
									+ System.currentTimeMillis()),
							download);
					Files.move(download.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
					
					System.out.println("[Updater] Download Concluido!");
				} else
				{
					System.out.println("[Updater] CloudScript Atualizado! Nada a ser feito.");
				}
			} catch (Exception e) {
				System.out.println("[Updater] Erro ao verificar atualiza\u00e7oes para o CloudScript");
				e.printStackTrace();
			}
		}
		
		System.out.println("[Updater] Inicializando o cloudscript");
		// Reached after either branch, including after a caught exception, so an existing jar is
		// still loaded when the check fails.
		ModuleLoader.loadCloudScript(ApiVersion);

	}

}
