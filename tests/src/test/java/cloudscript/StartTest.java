/*
 * Starts the host as "Player" in several runs and checks the updater's console messages and the
 * jar it leaves in the player's macros directory. The first test covers a first download, an
 * unchanged jar that is kept, a changed server jar that is fetched again, and a server with no
 * jar. The second test serves a download that breaks off halfway from its own HTTP server. Each
 * run's process is killed before the next one starts, so every run sees the files the run before
 * it left.
 */
package cloudscript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.Test;

/** Job 1: the host loads the updater, which downloads, keeps or replaces CloudScript and loads it. */
public class StartTest {

    @Test
    public void updaterDownloadsKeepsReplacesAndLoadsCloudScript() throws Exception {
        try (Game game = new Game()) {
            game.startServer();
            // serverJar is the copy in the game's data directory under files/modules/10, and
            // localJar is the path the updater writes in the player's macros directory.
            Path serverJar = game.data.resolve("files/modules/10/CloudScript-Api10.jar");
            Path localJar = game.macrosDir("Player").resolve("CloudScript/CloudScript-Api10.jar");

            Game.Proc first = game.host("Player");
            first.await("CloudScript nao encontrado, iniciando download!");
            first.await("Download Concluido!");
            first.await("Definindo teclas");
            // A chat result for the command shows the downloaded jar was loaded, not only saved.
            first.send("$${tester}$$").await("[Chat] Resultado: Player");
            assertTrue(Files.isRegularFile(localJar));
            first.process.destroyForcibly().waitFor();

            Game.Proc second = game.host("Player");
            second.await("CloudScript Atualizado! Nada a ser feito.");
            second.await("Definindo teclas");
            second.process.destroyForcibly().waitFor();

            // Adding an entry changes the server jar's bytes, so the next run must report the
            // local copy as outdated and fetch the new one.
            Map<String, byte[]> entries = Game.readJar(serverJar);
            entries.put("changed.txt", new byte[] {1});
            Game.writeJar(serverJar, entries);
            Game.Proc third = game.host("Player");
            third.await("CloudScript Desatualizado! Atualizando");
            third.await("Definindo teclas");
            third.send("tester").await("[Chat] Resultado: Player");
            assertTrue(Game.readJar(localJar).containsKey("changed.txt"));
            third.process.destroyForcibly().waitFor();

            // With neither jar present, the run goes on without CloudScript: log(end) still
            // answers, "tester" gives no Resultado, and no local jar is created.
            Files.delete(serverJar);
            Files.delete(localJar);
            Game.Proc fourth = game.host("Player");
            fourth.await("CloudScript nao encontrado no servidor!");
            fourth.send("tester; log(end)").await("[Chat] end");
            assertFalse(fourth.saw("Resultado"));
            assertFalse(Files.exists(localJar));
        }
    }

    @Test
    public void aDownloadThatBreaksOffLeavesNoJarOrTheOldOne() throws Exception {
        byte[] jar = Files.readAllBytes(Game.cloudScriptJar);
        HttpServer downloads = HttpServer.create();
        // Every check request gets this same body, and the second run's awaited message shows that
        // the updater takes it as an outdated local jar.
        downloads.createContext("/checkupdate.php", exchange -> {
            byte[] outdated = "{\"ok\": true}".getBytes();
            exchange.sendResponseHeaders(200, outdated.length);
            exchange.getResponseBody().write(outdated);
            exchange.close();
        });
        // The handler writes half of the jar and then throws, so the client gets a body cut off
        // partway through.
        downloads.createContext("/files/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(jar, 0, jar.length / 2);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        try (Game game = new Game()) {
            // No game.startServer() call is made here, so this server on game.httpPort answers the
            // host's requests.
            downloads.bind(new InetSocketAddress("127.0.0.1", game.httpPort), 0);
            downloads.start();
            Path localJar = game.macrosDir("Player").resolve("CloudScript/CloudScript-Api10.jar");

            Game.Proc first = game.host("Player");
            first.await("Inicializando o cloudscript");
            first.send("tester; log(end)").await("[Chat] end");
            assertFalse(first.saw("Resultado"));
            assertFalse(Files.exists(localJar));
            first.process.destroyForcibly().waitFor();

            Files.copy(Game.cloudScriptJar, localJar);
            Game.Proc second = game.host("Player");
            second.await("CloudScript Desatualizado! Atualizando");
            second.await("Definindo teclas");
            second.send("tester").await("[Chat] Resultado: Player");
            // The old copy has the same bytes as the served jar, so equal bytes show that the
            // broken download left the old jar whole.
            assertArrayEquals(jar, Files.readAllBytes(localJar));
        } finally {
            // The server is stopped in finally, so its port is freed even when an assertion fails.
            downloads.stop(0);
        }
    }
}
