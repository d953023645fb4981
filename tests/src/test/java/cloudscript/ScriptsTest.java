/*
 * Checks, with a fresh Game per test, how a host connects, plays scripts fetched by run, handles a
 * macro's return values and unknown commands, and downloads and updates script modules. Scripts
 * are written into the server's data folder just before a host asks for them. Checks that some
 * text never appeared come after a later awaited line, such as log(end), so that the text has had
 * its chance to show. The module test also kills and restarts Alice's host on the same macros
 * folder to exercise the update check.
 */
package cloudscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;

/** Jobs 2, 4, 5, 6 and 8: the connection, run, CloudScript macros, return and script modules. */
public class ScriptsTest {

    @Test
    public void connectionSendsAccountServerAndDiscordUser() throws Exception {
        try (Game game = Game.start("Alice")) {
            // The server logs the connection, then, after asking the client, the server it is on
            // and its Discord user, in that order.
            game.server.await("[Server] connected: Alice");
            game.server.await("[Server] Alice is on: Single");
            // The Discord user arrives as a map, and its printed form must hold user=DiscordAlice,
            // the name Game passes to the host.
            assertTrue(game.server.await("[Server] Alice discord:").contains("user=DiscordAlice"));
        }
    }

    @Test
    public void runPlaysMainWithParamsOrShowsWhyNot() throws Exception {
        try (Game game = Game.start("Alice")) {
            game.script("params", "{\"main\": {\"name\": \"params\", \"code\": \"$${log(\\\"p1=%PARAM1% p2=%PARAM2%\\\")}$$\"}}");
            game.script("closed", "{\"main\": {\"name\": \"closed\", \"code\": \"$${log(inside)}$$\"}, \"whitelist\": [\"Bob\"],"
                    + " \"onWhitelist\": {\"name\": \"denied\", \"code\": \"$${log(not on the whitelist)}$$\"}}");
            Game.Proc alice = game.processes.get(1);
            // Extra run arguments fill PARAM1 and PARAM2, and the quoted one keeps its space.
            alice.send("run(params, a, \"b c\")").await("[Chat] p1=a p2=b c");
            alice.send("run(nothere)").await("[Chat] Script nao encontrado: nothere");
            // Alice is not on closed's whitelist, so the package's onWhitelist macro plays instead
            // of main.
            alice.send("run(closed)").await("[Chat] not on the whitelist");
            alice.send("log(end)").await("[Chat] end");
            assertFalse(alice.saw("inside"));
        }
    }

    @Test
    public void cloudScriptMacroStoresReturnValuesAndNullsUnknownCommands() throws Exception {
        try (Game game = Game.start("Alice")) {
            // isrunning's result is stored into plain and array variables; foo is logged as a null
            // action and skipped; log gives no value that can be assigned, so setting &x stops the
            // macro before log(never).
            game.script("main", "{\"main\": {\"name\": \"main\", \"code\": \"$${&r = isrunning(main); &n = isrunning(other); &a[] = isrunning(main);"
                    + " log(%&r% %&n% %&a[0]%); foo(1); log(after foo); &x = log(hi); log(never)}$$\"}}");
            Game.Proc alice = game.processes.get(1);
            // The null-action line is awaited first, so it must show before any of the macro's own
            // output.
            alice.send("run(main)").await("[Chat] Adicionando ação nula: foo");
            alice.await("[Chat] true false true");
            alice.await("[Chat] after foo");
            alice.await("[Chat] LOG retorna um valor invalido e não pode definir a variavel &x");
            alice.send("log(end)").await("[Chat] end");
            assertFalse(alice.saw("never"));
        }
    }

    @Test
    public void returnStopsTheCloudScriptOnlyInsideOne() throws Exception {
        try (Game game = Game.start("Alice")) {
            // return ends ret at that point, but typed outside a CloudScript, return(x) does not
            // stop the rest of the line.
            game.script("ret", "{\"main\": {\"name\": \"ret\", \"code\": \"$${log(before); return(done); log(after return)}$$\"}}");
            Game.Proc alice = game.processes.get(1);
            alice.send("run(ret)").await("[Chat] before");
            alice.send("return(x); log(outside goes on)").await("[Chat] outside goes on");
            assertFalse(alice.saw("after return"));
        }
    }

    @Test
    public void modulesAreDownloadedRegisteredAndUpdated() throws Exception {
        try (Game game = Game.start("Alice")) {
            // The module jar sits under files/modules/10 with an -Api10 name; mod also lists
            // hello-Api18, which has no file.
            Path moduleJar = game.data.resolve("files/modules/10/hello-Api10.jar");
            Path classes = Game.root.resolve("tests/target/test-classes/hello");
            Map<String, byte[]> module = Map.of(
                    "hello/CloudScriptActionHello.class", Files.readAllBytes(classes.resolve("CloudScriptActionHello.class")),
                    "hello/CloudScriptActionOther.class", Files.readAllBytes(classes.resolve("CloudScriptActionOther.class")));
            // The jar holds two classes compiled in this test build; in mod only hello acts as a
            // command, while other is logged as a null action.
            Game.writeJar(moduleJar, module);
            game.script("mod", "{\"modules\": [{\"name\": \"hello-Api10\"}, {\"name\": \"hello-Api18\"}],"
                    + " \"main\": {\"name\": \"mod\", \"code\": \"$${&h = hello(world); log(%&h%); other(x)}$$\"}}");
            game.script("missing", "{\"modules\": [{\"name\": \"gone-Api10\"}], \"main\": {\"name\": \"missing\", \"code\": \"$${log(played)}$$\"}}");
            Game.Proc alice = game.processes.get(1);

            // On the first run the host finds no module of its own and downloads it.
            alice.send("run(mod)").await("Modulo nao encontrado, iniciando download!");
            alice.await("[Chat] Adicionando ação nula: other");
            alice.await("[Chat] hello world");
            // hello, like action, is refused outside a CloudScript.
            alice.send("hello(x)").await("Este Comando nao pode ser executado fora de um CloudScript");
            try (Stream<Path> files = Files.list(game.macrosDir("Alice").resolve("CloudScript/modules"))) {
                // The download is kept in CloudScript/modules as a single file named CS- followed
                // by lowercase hex.
                assertEquals(1, files.filter(file -> file.getFileName().toString().matches("CS-[0-9a-f]+\\.jar")).count());
            }
            // A required module the server has no file for gives this error.
            alice.send("run(missing)").await("Nao foi possível inicializar o modulo requerido: gone-Api10");
            // Waiting for the kill to finish makes sure the old host is gone before a new host for
            // Alice starts on the same folder, which still holds the downloaded module.
            alice.process.destroyForcibly().waitFor();

            Game.Proc same = game.host("Alice");
            same.ready();
            // The server's jar is unchanged, so its MD5 matches the module the host holds and the
            // update check finds nothing to do.
            same.send("run(mod)").await("Modulo Atualizado! Nada a ser feito.");
            same.await("[Chat] hello world");
            same.process.destroyForcibly().waitFor();

            // Rewriting the jar with one class and an extra entry changes its MD5, so the next
            // host finds its module outdated and downloads it again.
            Game.writeJar(moduleJar, Map.of("hello/CloudScriptActionHello.class", module.get("hello/CloudScriptActionHello.class"), "v2.txt", new byte[] {2}));
            Game.Proc updated = game.host("Alice");
            updated.ready();
            updated.send("run(mod)").await("Modulo Desatualizado! Atualizando");
            updated.await("[Chat] hello world");
            updated.send("log(end)").await("[Chat] end");
            assertFalse(updated.saw("played"));
        }
    }
}
