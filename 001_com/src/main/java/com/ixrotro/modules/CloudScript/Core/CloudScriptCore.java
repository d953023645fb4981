/*
 * Keeps one Socket.IO link to the CloudScript service and offers static helpers for script code.
 * getInstance lazily builds the connection. The constructor adds identity headers to each
 * transport request, routes "chat" and "public" server events to chat output and to the macro
 * manager's onWebSocketMessage event, answers the server's "getDiscord" and "getServer" requests,
 * and then connects. The send methods emit JSON payloads, and the macro and event requests take
 * Ack callbacks for the reply. As a Discord ReadyCallback it caches the user's details and pushes
 * them. It also lazily creates the module loader with its folder, and forwards parsing helpers to
 * ScriptCore.
 */
package com.ixrotro.modules.CloudScript.Core;

import com.ixrotro.modules.CloudScript.Info.ModuleInfo;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.Transport;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;

import net.arikia.dev.drpc.DiscordUser;
import net.arikia.dev.drpc.callbacks.ReadyCallback;
import net.solvato.macros.compatibility.AbstractionLayer;
import net.solvato.macros.core.MacroModCore;
import net.solvato.macros.scripting.ScriptCore;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IScriptActionProvider;
import net.minecraft.client.Minecraft;

import org.json.JSONObject;

public class CloudScriptCore implements ReadyCallback {
	@SuppressWarnings("deprecation")
	private String Nick = Minecraft.x().k.a;
	private final Socket socket;

	private static CloudScriptCore Connection;

	private JSONObject discord;
	public static boolean DebugMode = false;

	private CloudScriptCore() throws URISyntaxException {
		// The endpoint can be overridden with the cloudscript.socket system property; a malformed
		// URI makes IO.socket throw URISyntaxException, which getInstance catches.
		socket = IO.socket(System.getProperty("cloudscript.socket", "http://socket.example/cloudscript"));
		// Registering on each new transport applies the headers to every handshake request,
		// including the ones made on reconnect.
		socket.io().on("transport", args -> {
			Transport transport = (Transport) args[0];
			transport.on("requestHeaders", args1 -> {
				@SuppressWarnings("unchecked")
				Map<String, LinkedList<String>> headers = (Map<String, LinkedList<String>>) args1[0];
				// getClass() inside the lambda refers to the enclosing CloudScriptCore, so the
				// value is "class com.ixrotro.modules.CloudScript.Core.CloudScriptCore".
				headers.put("client", new LinkedList<>(Collections.singletonList(getClass().toString())));
				headers.put("user-agent", new LinkedList<>(Collections.singletonList(getClass().toString())));
				headers.put("minecraft", new LinkedList<>(Collections.singletonList(ModuleInfo.GameVersion)));
				headers.put("clientVersion", new LinkedList<>(Collections.singletonList("2.4")));
				headers.put("account", new LinkedList<>(Collections.singletonList(Nick)));
				headers.put("authType", new LinkedList<>(Collections.singletonList("username")));
			});
		});

		socket.on("chat", args -> {
			JSONObject Data = (JSONObject) args[0];
			// Mentions match case-insensitively: with Nick "Steve", the text "hi @steve" plays the
			// sound before the text is shown. A payload without "text" makes getString throw a
			// JSONException.
			if (Data.getString("text").toLowerCase().contains("@" + Nick.toLowerCase())) {
				AbstractionLayer.playSoundFX("random.orb", 100, 1);
			}
			AbstractionLayer.addChatMessage(Data.getString("text"));
			// Scripts see cloud chat as a websocket message on the fixed channel name "CloudChat",
			// followed by the text.
			MacroModCore.getMacroManager().sendEvent("onWebSocketMessage", 100,
					new String[] { "CloudChat", Data.getString("text") });
		});
		socket.on("public", args -> {
			JSONObject Data = (JSONObject) args[0];
			// Incoming payloads use the capitalised key "Channel", while sendMessage sends the
			// lowercase key "channel".
			MacroModCore.getMacroManager().sendEvent("onWebSocketMessage", 100,
					new String[] { Data.getString("Channel"), Data.getString("message") });
		});
		socket.on("getDiscord", args -> sendDiscord());

		socket.on("getServer", args -> sendCurrentServer());
		socket.on(Socket.EVENT_CONNECT, args -> System.err.println("connected"));
		socket.on(Socket.EVENT_DISCONNECT, args -> System.err.println("disconnected"));
		// connect() returns before the link is up, so isOpen can still be false right after
		// construction.
		socket.connect();
	}

	/**
	 * Picks the Forge name when mcName starts with "func", otherwise the Notch name; for example,
	 * getName("func_1", "a", "b") returns "b".
	 */
	public static String getName(String mcName, String Notch, String Forge) {
		if (mcName.startsWith("func"))
			return Forge;
		else
			return Notch;
	}

	// =============================================================================
	// Utility functions
	// =============================================================================
	public static CloudScriptCore getInstance() {
		if (Connection == null)
			try {
				Connection = new CloudScriptCore();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		return Connection;
	}

	public void sendChatMessage(String message) {
		JSONObject obj = new JSONObject();
		obj.put("message", message);
		socket.emit("chat", obj);
	}

	public void sendMessage(String Channel, String message) {
		JSONObject obj = new JSONObject();
		obj.put("channel", Channel);
		obj.put("message", message);

		socket.emit("public", obj);
	}

	public void RequestMacro(String id, Ack ack) {
		JSONObject obj = new JSONObject();
		obj.put("key", id);
		socket.emit("getMacro", obj, ack);
	}

	public void RequestEvent(String type, String id, Ack callback) {
		JSONObject obj = new JSONObject();
		obj.put("key", id);
		obj.put("type", type);
		socket.emit("getEvent", obj, callback);
	}

	public void RequestMacroStore() {
		// The payload is the literal string "obj", not a JSON object.
		socket.emit("macrostore", "obj");
	}

	public void sendCurrentServer() {
		// Sends the last server name only in multiplayer; otherwise it sends the fixed string
		// "Single".
		socket.emit("currentServer", AbstractionLayer.isMultiplayerWorld() ? MacroModCore.lastServerName : "Single");
	}

	public void sendDiscord() {
		// discord is only set by apply, so before the Discord ready callback the emitted value is
		// null.
		socket.emit("discord", discord);
	}

	public boolean isOpen() {
		return socket.connected();
	}

	@Override
	public void apply(DiscordUser discordUser) {
		// Each ready callback builds a fresh object that replaces the earlier one. It is pushed at
		// once and sent again on each "getDiscord" request.
		discord = new JSONObject();
		discord.put("user", discordUser.username);
		discord.put("tag", discordUser.discriminator);
		discord.put("userid", discordUser.userId);
		discord.put("avatar", discordUser.avatar);
		sendDiscord();
	}

	// =============================================================================
	// Modules Connection
	// =============================================================================
	private static ModuleLoader ModuleLoader;

	public static ModuleLoader getModuleLoader() {
		// Builds one loader on first use. It also ensures the modules folder and three empty
		// marker files exist in the CloudScript folder; a failure to create a marker is only
		// logged, and the loader is still returned.
		if (ModuleLoader != null)

			return ModuleLoader;
		else {
			File ModulesDir = new File(new File(MacroModCore.getMacrosDirectory(), "CloudScript"), "modules");
			if (!ModulesDir.exists())
				ModulesDir.mkdirs();
			try {
				File aviso0 = new File(new File(MacroModCore.getMacrosDirectory(), "CloudScript"),
						"_Extremamente Importante");
				File aviso1 = new File(new File(MacroModCore.getMacrosDirectory(), "CloudScript"),
						"_Nao renomeie nada aqui");
				File aviso2 = new File(new File(MacroModCore.getMacrosDirectory(), "CloudScript"),
						"_Para evitar problemas");
				if (!aviso0.exists())
					aviso0.createNewFile();
				if (!aviso1.exists())
					aviso1.createNewFile();
				if (!aviso2.exists())
					aviso2.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return (ModuleLoader = new ModuleLoader());
		}

	}

	// =============================================================================
	// ScriptCore Functions - use this ones
	// =============================================================================

	/** Used to put a variable on a macro **/
	public static void setVariable(IScriptActionProvider provider, IMacro macro, String variableName,
			String variableValue) {
		ScriptCore.setVariable(provider, macro, variableName, variableValue);
	}

	/** Used to put a variable on a macro **/
	public static void setVariable(IScriptActionProvider provider, IMacro macro, String variableName,
			int variableValue) {
		ScriptCore.setVariable(provider, macro, variableName, variableValue);
	}

	/** Use to replace the variables **/
	public static String parseVars(IScriptActionProvider provider, IMacro macro, String text, boolean quoteStrings) {
		return ScriptCore.parseVars(provider, macro, text, quoteStrings);
	}

	public static boolean parseBoolean(String variableValue) {
		// Text that is not a number parses as 0, so only the "true" check or a null value can make
		// it true.
		int intValue = tryParseInt(variableValue, 0);
		return parseBoolean(variableValue, intValue);
	}

	public static boolean parseBoolean(String variableValue, int intValue) {
		// null gives true, "TRUE" gives true, "5" gives true, and "0" or "yes" give false.
		return variableValue == null || variableValue.toLowerCase().equals("true") || intValue != 0;
	}

	public static int tryParseInt(String value, int defaultValue) {
		return ScriptCore.tryParseInt(value, defaultValue);
	}

	public static long tryParseLong(String value, long defaultValue) {
		return ScriptCore.tryParseLong(value, defaultValue);
	}

	public static float tryParseFloat(String value, float defaultValue) {
		return ScriptCore.tryParseFloat(value, defaultValue);
	}

	public static int tryParseIntOffset(String value, int defaultValue, int source) {
		return ScriptCore.tryParseIntOffset(value, defaultValue, source);
	}
}
