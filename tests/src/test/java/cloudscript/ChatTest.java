/*
 * Runs players' hosts against one server to check the chat prompt, public messages and the store
 * listing. Each test starts a fresh Game, writes the k1 package into the data folder, binds key
 * 1025 to play it, and then reads each player's output in order with await, so the awaited texts
 * must also appear in that order. Key 20 opens the chat prompt, and the next line sent becomes the
 * prompt's text.
 */
package cloudscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Jobs 9, 10 and 11: the CloudScript chat, public messages and the macro store, between two players. */
public class ChatTest {

    @Test
    public void chatReachesEveryoneAndPingsTheNamedPlayerButNotWhenEmpty() throws Exception {
        try (Game game = Game.start("Alice", "Bob")) {
            game.script("k1", EventsTest.k1);
            Game.Proc alice = game.processes.get(1);
            Game.Proc bob = game.processes.get(2);
            // With key 1025 playing event(k1), every message Bob's host gets also shows as a k1
            // line with its channel and text, and chat arrives on channel CloudChat.
            bob.send("setkeybind(1025,\"$${event(k1)}$$\"); log(bound)").await("[Chat] bound");

            alice.key(20).await("[Screen] Prompt: CloudScript Chat");
            alice.send("hi @Bob");
            alice.await("[Chat] Alice: hi @Bob");
            // Bob is named after the @, so he hears a sound, and because the awaits run in
            // sequence the sound must come before his chat line.
            bob.await("[Sound] random.orb");
            bob.await("[Chat] Alice: hi @Bob");
            bob.await("[Chat] k1 CloudChat Alice: hi @Bob");

            alice.key(20).await("[Screen] Prompt: CloudScript Chat");
            // An empty prompt must not reach anyone; the prompt is opened again for the next line.
            alice.send("");
            alice.key(20).await("[Screen] Prompt: CloudScript Chat");
            alice.send("second");
            bob.await("[Chat] Alice: second");
            // Alice is never named after an @, so no sound of any kind may have played for her.
            assertFalse(alice.saw("[Sound]"));
            // List.contains matches whole lines only, so this looks for a chat line with exactly
            // nothing after the name.
            assertFalse(bob.lines.contains("[Chat] Alice: "));
        }
    }

    @Test
    public void upAndDownWalkTheSentLines() throws Exception {
        try (Game game = Game.start("Alice")) {
            Game.Proc alice = game.processes.get(1);
            // Each line needs the prompt opened again by key 20, so the history ends up holding
            // one and then two.
            for (String line : new String[] {"one", "two"}) {
                alice.key(20).await("[Screen] Prompt: CloudScript Chat");
                alice.send(line).await("[Chat] Alice: " + line);
            }
            alice.key(20).await("[Screen] Prompt: CloudScript Chat");
            // Key 200 steps back from the newest sent line and stays on the oldest when pressed
            // again; key 208 steps forward.
            alice.key(200).await("[Prompt] two");
            alice.key(200).await("[Prompt] one");
            alice.key(200).await("[Prompt] one");
            alice.key(208).await("[Prompt] two");
            // Stepping forward past the newest line leaves an empty prompt, and since await
            // returns the whole line, the equality proves that nothing follows.
            assertEquals("[Prompt] ", alice.key(208).await("[Prompt]"));
            alice.key(200).await("[Prompt] two");
            // Key 28 sends what the prompt holds after stepping back, so two is sent again.
            alice.key(28).await("[Chat] Alice: two");
        }
    }

    @Test
    public void publicMessagesReachEveryoneAndTheStoreOnlyWhoAsked() throws Exception {
        try (Game game = Game.start("Alice", "Bob")) {
            game.script("k1", EventsTest.k1);
            Game.Proc alice = game.processes.get(1);
            Game.Proc bob = game.processes.get(2);
            bob.send("setkeybind(1025,\"$${event(k1)}$$\"); log(bound)").await("[Chat] bound");
            // Alice binds key 1025 as well, so her own public message comes back to her on channel
            // news.
            alice.send("setkeybind(1025,\"$${event(k1)}$$\"); sendmessage(news,\"hello\")").await("[Chat] k1 news hello");
            bob.await("[Chat] k1 news hello");

            // cloudstore answers on channel macrostore with the script keys, and only k1 has been
            // written, so the list is just k1.
            alice.send("cloudstore").await("[Chat] k1 macrostore k1");
            // Bob does see this later message, so anything sent before it has had time to reach
            // him, and the check below means the store reply went to Alice alone.
            alice.send("sendmessage(end,now)");
            bob.await("[Chat] k1 end now");
            assertFalse(bob.saw("macrostore"));
        }
    }
}
