/*
 * Checks the keys each host sets up when it starts, and how public messages from the server play
 * macros through key 1025. Tests bind 1025 to event(key), send a message with sendmessage, and
 * await the lines logged by the package that answers. The last test sleeps past the host's
 * script-event watcher, so it runs for over 21 s.
 */
package cloudscript;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Jobs 3 and 7: the key set-up on tick, onWebSocketMessage, the event command and a script's events. */
public class EventsTest {
    /**
     * k1's event macro logs k1 with the call's CHANNEL and MESSAGE, so a k1 line shows both which
     * package answered and the message's values; ChatTest reuses it.
     */
    static final String k1 = "{\"event\": {\"name\": \"k1\", \"code\": \"$${log(\\\"k1 %CHANNEL% %MESSAGE%\\\")}$$\"}}";

    @Test
    public void firstTickBindsEventsMenuAndChatKeysAndAddsOnWebSocketMessage() throws Exception {
        try (Game game = Game.start("Alice")) {
            game.script("menu", "{\"main\": {\"name\": \"menu\", \"code\": \"$${log(menu played)}$$\"}}");
            Game.Proc alice = game.processes.get(1);
            alice.send("getkeybind(1000,&a); getkeybind(1024,&b); getkeybind(199,&c); getkeybind(20,&d); log(%&a%|%&b%|%&c%|%&d%)")
                    .await("[Chat] $${event}$$|$${event}$$|$${run(menu)}$$|$${chat}$$");
            // Pressing 199 plays menu, whose package is only in the server's data folder.
            alice.key(199).await("[Chat] menu played");
            // Any public message, even one this host sent, plays whatever key 1025 holds.
            alice.send("setkeybind(1025,\"$${log(got it)}$$\"); sendmessage(news,hello)").await("[Chat] got it");
        }
    }

    @Test
    public void eventPlaysEachKeysPackageWithTheCallsVariables() throws Exception {
        try (Game game = Game.start("Alice")) {
            game.script("k1", k1);
            Game.Proc alice = game.processes.get(1);
            // event(k1) plays k1's event macro with the message's CHANNEL and MESSAGE; the second
            // message shows that the values are taken fresh for each call.
            alice.send("setkeybind(1025,\"$${event(k1)}$$\"); sendmessage(news,hello)").await("[Chat] k1 news hello");
            alice.send("sendmessage(news2,again)").await("[Chat] k1 news2 again");
        }
    }

    @Test
    public void eventRefusesOutsideEventsAndAsksAgainForAFailedKey() throws Exception {
        try (Game game = Game.start("Alice")) {
            Game.Proc alice = game.processes.get(1);
            // Typed directly, event is refused; when key 1025 plays it for k2, which has no
            // package yet, the server's not-found message shows.
            alice.send("event(k2)").await("Este comando é exclusivo para eventos. console");
            alice.send("setkeybind(1025,\"$${event(k2)}$$\"); sendmessage(a,b)").await("[Chat] Script nao encontrado: k2");
            game.script("k2", k1);
            // Once k2 exists, the next message asks for it again and plays it, so a failed key is
            // not remembered as failed.
            alice.send("sendmessage(c,d)").await("[Chat] k1 c d");
        }
    }

    @Test
    public void scriptEventsPlayUntilTheWatcherClearsThem() throws Exception {
        try (Game game = Game.start("Alice")) {
            game.script("k1", k1);
            // withev carries an onWebSocketMessage event, and while it is registered its ev lines
            // answer messages instead of k1.
            game.script("withev", "{\"main\": {\"name\": \"withev\", \"code\": \"$${log(started)}$$\"}, \"events\": [{\"type\":"
                    + " \"onWebSocketMessage\", \"name\": \"ev\", \"code\": \"$${log(\\\"ev %CHANNEL% %MESSAGE%\\\")}$$\"}]}");
            Game.Proc alice = game.processes.get(1);
            alice.send("setkeybind(1025,\"$${event(k1)}$$\"); run(withev)").await("[Chat] started");
            alice.send("sendmessage(x,y)").await("[Chat] ev x y");
            alice.send("sendmessage(x2,y2)").await("[Chat] ev x2 y2");
            // the watcher looks every 10 s and clears after two looks with no macro playing
            Thread.sleep(21000);
            // After the wait, key 1025's k1 answers again, and log(end) gives any late ev line
            // time to show before the check.
            alice.send("sendmessage(x3,y3)").await("[Chat] k1 x3 y3");
            alice.send("log(end)").await("[Chat] end");
            assertFalse(alice.saw("ev x3"));
        }
    }
}
