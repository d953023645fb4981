// Stand-in for the CloudScript server (socket.io, namespace /cloudscript) and the download server (HTTP).
package server;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Arguments: the data folder, the socket.io port and the HTTP port, all on 127.0.0.1.
 * Scripts are &lt;data&gt;/scripts/&lt;key&gt;.json, downloads &lt;data&gt;/files/.
 */
public class CloudScriptServer {
    private static final ObjectMapper json = new ObjectMapper();
    private static final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor();

    public static void main(String[] args) throws Exception {
        File data = new File(args[0]);
        startDownloads(data, Integer.parseInt(args[2]));
        startSocket(data, Integer.parseInt(args[1]));
        System.out.println("[Server] ready");
    }

    static void startDownloads(File data, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // {"ok": true} when the file is there and its MD5 differs from the client's hash
        http.createContext("/checkupdate.php", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", "UTF-8"));
            }
            File file = new File(data, "files/" + query.get("file"));
            boolean ok = file.isFile() && !md5(file).equals(query.get("hash"));
            respond(exchange, 200, ("{\"ok\": " + ok + "}").getBytes(StandardCharsets.UTF_8));
        });
        http.createContext("/files/", exchange -> {
            File file = new File(data, exchange.getRequestURI().getPath());
            respond(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
        });
        http.start();
    }

    static void startSocket(File data, int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer server = new SocketIOServer(config);
        SocketIONamespace cloud = server.addNamespace("/cloudscript");

        cloud.addConnectListener(client -> {
            System.out.println("[Server] connected: " + account(client));
            // sent from inside this listener they would reach the client before it joins the namespace
            later.schedule(() -> {
                client.sendEvent("getServer");
                client.sendEvent("getDiscord");
            }, 500, TimeUnit.MILLISECONDS);
        });
        cloud.addEventListener("currentServer", String.class,
                (client, current, ack) -> System.out.println("[Server] " + account(client) + " is on: " + current));
        cloud.addEventListener("discord", Map.class,
                (client, user, ack) -> System.out.println("[Server] " + account(client) + " discord: " + user));
        cloud.addEventListener("getMacro", Map.class, (client, request, ack) -> answer(data, client, request, ack));
        cloud.addEventListener("getEvent", Map.class, (client, request, ack) -> answer(data, client, request, ack));
        cloud.addEventListener("chat", Map.class, (client, message, ack) -> cloud.getBroadcastOperations()
                .sendEvent("chat", Map.of("text", account(client) + ": " + message.get("message"))));
        cloud.addEventListener("public", Map.class, (client, message, ack) -> cloud.getBroadcastOperations()
                .sendEvent("public", Map.of("Channel", message.get("channel"), "message", message.get("message"))));
        cloud.addEventListener("macrostore", String.class, (client, ignored, ack) -> {
            String[] keys = new File(data, "scripts").list((dir, name) -> name.endsWith(".json"));
            Arrays.sort(keys);
            client.sendEvent("public", Map.of("Channel", "macrostore", "message", String.join(", ", keys).replace(".json", "")));
        });
        server.start();
    }

    /** The package of scripts/&lt;key&gt;.json, for an account on its whitelist (when it has one). */
    private static void answer(File data, SocketIOClient client, Map<?, ?> request, AckRequest ack) throws IOException {
        String key = String.valueOf(request.get("key"));
        File file = new File(data, "scripts/" + key + ".json");
        Map<String, Object> answer = new TreeMap<>();
        if (!file.isFile()) {
            answer.put("ok", false);
            answer.put("message", "Script nao encontrado: " + key);
        } else {
            Map<?, ?> scriptPackage = json.readValue(file, Map.class);
            List<?> whitelist = (List<?>) scriptPackage.get("whitelist");
            boolean allowed = whitelist == null || whitelist.contains(account(client));
            answer.put("ok", allowed);
            if (allowed) {
                answer.put("package", scriptPackage);
            } else {
                answer.put("message", "Fora da whitelist de " + key);
                if (scriptPackage.containsKey("onWhitelist")) {
                    answer.put("onWhitelist", scriptPackage.get("onWhitelist"));
                }
            }
        }
        ack.sendAckData(answer);
    }

    private static String account(SocketIOClient client) {
        return client.getHandshakeData().getHttpHeaders().get("account");
    }

    private static String md5(File file) throws IOException {
        try {
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))).toString(16);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
