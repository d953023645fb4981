/*
 * Starts the server and player hosts as separate Java processes over a temporary work folder and
 * lets tests talk to them line by line. The constructor makes the data folder, with scripts/ and
 * files/modules/10 holding the built CloudScript jar. start runs the server on two free ports and
 * then each host, each with its own macros folder and properties pointing at those ports. Each
 * Proc reads its process's output on a daemon thread into a list that await, saw and count read
 * under the same lock. close force-stops every process and leaves the work folder in place.
 */
package cloudscript;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** The server stand-in and game stand-ins, run as stubs/start.sh runs them, on a data folder of their own. */
class Game implements AutoCloseable {
    /**
     * Paths.get("..") resolves against the working directory, so tests must run from a folder one
     * level under the project root, such as tests/.
     */
    static final Path root = Paths.get("..").toAbsolutePath().normalize();
    static final Path cloudScriptJar = root.resolve("001_com/target/CloudScript-Api10.jar");
    /**
     * Child processes run on the same Java as the test run.
     */
    static final String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();

    final Path work;
    final Path data;
    /**
     * Each port was free when the system was asked; freePort closes its socket again so the server
     * can bind the port.
     */
    final int socketPort = freePort();
    final int httpPort = freePort();
    final List<Proc> processes = new ArrayList<>();
    Proc server;

    Game() throws IOException {
        work = Files.createTempDirectory("cloudscript");
        data = work.resolve("data");
        Files.createDirectories(data.resolve("scripts"));
        Files.createDirectories(data.resolve("files/modules/10"));
        // The jar sits under files/modules/10/, inside the files/ folder that the download server
        // serves.
        Files.copy(cloudScriptJar, data.resolve("files/modules/10/CloudScript-Api10.jar"));
    }

    /** The server, and a host for each player name, each ready for input. */
    static Game start(String... players) throws IOException {
        Game game = new Game();
        // The server must print ready before any host starts, because each host's ready waits for
        // its connection.
        game.startServer();
        for (String player : players) {
            // Hosts start one at a time, each set up and connected before the next, so processes
            // holds the server at 0 and then the players in argument order.
            game.host(player).ready();
        }
        return game;
    }

    Proc startServer() throws IOException {
        // The port order matches the server's arguments: data folder, socket.io port, HTTP port.
        server = run(java, "-cp", classPath("stubs/server"), "server.CloudScriptServer", data.toString(), "" + socketPort, "" + httpPort);
        server.await("[Server] ready");
        return server;
    }

    /** A game with the 002 and 004 jars in its macros folder's modules/, as the player. */
    Proc host(String player) throws IOException {
        Path macros = macrosDir(player);
        Files.createDirectories(macros.resolve("modules"));
        // REPLACE_EXISTING lets a later host for the same player reuse that player's folder, as
        // ScriptsTest does when it restarts Alice.
        Files.copy(root.resolve("002_modules/target/modules-loader-2.4.jar"), macros.resolve("modules/modules-loader.jar"), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(root.resolve("004_api10/target/updater-api10-2.4.jar"), macros.resolve("modules/updater-api10.jar"), StandardCopyOption.REPLACE_EXISTING);
        // The -D properties give the host its macros folder, the socket.io and download addresses,
        // and the two user names.
        return run(java, "--add-opens", "java.base/java.net=ALL-UNNAMED", "-Dfile.encoding=UTF-8", "-Dmacros.dir=" + macros,
                "-Dcloudscript.socket=http://127.0.0.1:" + socketPort + "/cloudscript", "-Dcloudscript.downloads=http://127.0.0.1:" + httpPort,
                "-Dminecraft.username=" + player, "-Ddiscord.username=Discord" + player, "-cp", classPath("stubs/host"), "launcher.Launcher");
    }

    Path macrosDir(String player) {
        return work.resolve("macros-" + player);
    }

    void script(String key, String json) throws IOException {
        // Writing the JSON is enough for the server, which reads scripts/<key>.json afresh on each
        // getMacro or getEvent request.
        Files.write(data.resolve("scripts/" + key + ".json"), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Entries keep their order in the jar; only names and bytes are kept, not times or other entry
     * data.
     */
    static Map<String, byte[]> readJar(Path jar) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.put(entry.getName(), in.readAllBytes());
            }
        }
        return entries;
    }

    /**
     * Entries are written in the map's iteration order, each as a new ZipEntry holding just its
     * name.
     */
    static void writeJar(Path jar, Map<String, byte[]> entries) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(jar))) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue());
            }
        }
    }

    private static String classPath(String module) {
        // Compiled classes come first, then every jar in target/lib through the classpath
        // wildcard.
        return root.resolve(module + "/target/classes") + File.pathSeparator + root.resolve(module + "/target/lib/*");
    }

    private Proc run(String... command) throws IOException {
        // Errors are merged into the output, so await and saw see them too.
        Proc proc = new Proc(new ProcessBuilder(command).redirectErrorStream(true).start());
        processes.add(proc);
        return proc;
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        for (Proc proc : processes) {
            // Processes are killed rather than asked to stop, and close neither waits for them nor
            // deletes the work folder.
            proc.process.destroyForcibly();
        }
    }

    /** A running process: its output lines, and a line of input at a time. */
    static class Proc {
        final Process process;
        /**
         * The reader thread writes this list and tests read it, every access synchronized on the
         * list itself, which is also the monitor that await waits on.
         */
        final List<String> lines = new ArrayList<>();
        private final PrintWriter input;
        /**
         * Index just past the last line that await matched; searches start here.
         */
        private int seen;

        Proc(Process process) {
            this.process = process;
            // Autoflush sends each println at once, so the process has the line by the time send
            // returns.
            this.input = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
            Thread reader = new Thread(() -> {
                try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    // The loop ends when the process closes its output; a read error is ignored
                    // and ends it too.
                    for (String line; (line = output.readLine()) != null; ) {
                        synchronized (lines) {
                            lines.add(line);
                            lines.notifyAll();
                        }
                    }
                } catch (IOException ignored) {
                }
            });
            // As a daemon, a reader blocked on a live process does not keep the test JVM running.
            reader.setDaemon(true);
            reader.start();
        }

        Proc send(String line) {
            input.println(line);
            return this;
        }

        /** A key press, a few ticks after the last, so that the key was up in between. */
        Proc key(int code) throws InterruptedException {
            // The sleep comes before the send, so even the first press waits.
            Thread.sleep(200);
            return send("key " + code);
        }

        /** The next line, after those already awaited, that contains text; fails after 20 s. */
        String await(String text) {
            // Each wake scans only the lines from seen onward, and a match moves seen past it, so
            // two awaits for the same text need two lines; with lines a, b, a and seen 0, await(a)
            // returns index 0 and sets seen to 1, and the next await(a) returns index 2.
            long end = System.currentTimeMillis() + 20000;
            synchronized (lines) {
                while (true) {
                    for (int i = seen; i < lines.size(); i++) {
                        if (lines.get(i).contains(text)) {
                            seen = i + 1;
                            return lines.get(i);
                        }
                    }
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        // On timeout, the failure shows up to five lines before seen and
                        // everything after, for context.
                        fail("no line with \"" + text + "\" in:\n" + String.join("\n", lines.subList(Math.max(0, seen - 5), lines.size())));
                    }
                    try {
                        // wait releases the lock so the reader can add lines; its notifyAll wakes
                        // this loop for each new line, and left is worked out again each time.
                        lines.wait(left);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }

        /** Waits until CloudScript has set up the keys and is connected to the server. */
        Proc ready() {
            await("Definindo teclas");
            synchronized (lines) {
                // connected may have printed before Definindo teclas and so sit before seen;
                // contains matches only a whole line equal to connected, and if none exists seen
                // resets to 0 so await can find it at any index.
                if (!lines.contains("connected")) {
                    seen = 0;
                    await("connected");
                }
                // All output so far is skipped, so a test's first await matches only lines after
                // the host is ready.
                seen = lines.size();
            }
            return this;
        }

        /** Whether any line so far contains text. */
        boolean saw(String text) {
            return count(text) > 0;
        }

        long count(String text) {
            synchronized (lines) {
                // Counts every line so far, not only those after seen.
                return lines.stream().filter(line -> line.contains(text)).count();
            }
        }
    }
}
