/*
 * Checks single commands typed as script lines into one player's host, which every test in the
 * class shares: one Game starts before the first test and is force-stopped after the last. Each
 * test sends a line and awaits the chat lines it should log, in order. Because await only looks
 * past lines already matched on this shared Proc, each test reads on from where the one before
 * stopped.
 */
package cloudscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 12 to 19: the local commands, typed as scripts into one game. */
public class CommandsTest {
    static Game game;
    static Game.Proc player;

    @BeforeClass
    public static void start() throws Exception {
        game = Game.start("Player");
        player = game.processes.get(1);
    }

    @AfterClass
    public static void stop() {
        game.close();
    }

    @Test
    public void getkeybindReadsAKeysMacro() {
        // getkeybind with no variable leaves &g alone, while getkeybind with &g overwrites kept
        // with key 1000's macro, the $${event}$$ macro.
        player.send("set(&g,kept); getkeybind(1000); getkeybind(1000,&g); log(g=%&g%)").await("[Chat] g=$${event}$$");
    }

    @Test
    public void setkeybindSetsAKeysMacroAsWritten() throws Exception {
        // The macro is stored as written, with its $${ }$$ and its case kept, and pressing key 5
        // then plays it.
        player.send("setkeybind(5,\"$${LOG(Pressed Five)}$$\"); setkeybind(6); getkeybind(5,&s); log(s=%&s%)").await("[Chat] s=$${LOG(Pressed Five)}$$");
        player.key(5).await("[Chat] Pressed Five");
    }

    @Test
    public void isrunningFindsPlayingMacrosByIdOrName() {
        // While this line runs, both console and 2000 count as playing; nothere does not.
        player.send("isrunning(console,&a); isrunning(2000,&b); isrunning(nothere,&c); log(%&a% %&b% %&c%)").await("[Chat] true true false");
    }

    @Test
    public void testerShowsThePlayersName() {
        player.send("tester").await("[Chat] Resultado: Player");
    }

    @Test
    public void removeTakesAnElementOutOfAnArray() {
        // Removing index 1 from x,y,z gives y and leaves x,z; with no index the first element
        // goes, giving x and leaving z; index 7 is past the end, so it gives an empty value and z
        // stays.
        player.send("push(&r[],x); push(&r[],y); push(&r[],z); remove(&r[],&v,1); log(%&v% %&r[0]% %&r[1]%);"
                + " remove(&r[],&v); log(%&v% %&r[0]%); remove(&r[],&v,7); log([%&v%] %&r[0]%)").await("[Chat] y x z");
        player.await("[Chat] x z");
        player.await("[Chat] [] z");
    }

    @Test
    public void encryptAndDecryptRoundTripWithTheRightKey() {
        player.send("set(&e,secret text); encrypt(&e,\"0123456789abcdef\"); log(e=%&e%); decrypt(&e,\"0123456789abcdef\"); log(e=%&e%)");
        // The encrypted value must be Base64 text without the plain words, and decrypting with the
        // same 16-character key gives the text back.
        String encrypted = player.await("[Chat] e=");
        assertFalse(encrypted.contains("secret"));
        assertTrue(encrypted.matches("\\[Chat] e=[A-Za-z0-9+/]+=*"));
        player.await("[Chat] e=secret text");
    }

    @Test
    public void encryptAndDecryptShowTheirErrors() {
        // Decrypting with a different key, encrypting with a key that is not 16 characters, and
        // naming a variable without & each fail; the last leaves &n unchanged.
        player.send("set(&w,text); encrypt(&w,\"0123456789abcdef\"); decrypt(&w,\"fedcba9876543210\")").await("Chave de criptografia incorreta");
        player.send("encrypt(&w,short)").await("Chave de criptografia invalida");
        player.send("set(&n,plain); encrypt(n,\"0123456789abcdef\"); log(n=%&n%)").await("[Chat] n=plain");
    }

    @Test
    public void actionRefusesOutsideACloudScript() throws Exception {
        // act's main calls action inside a CloudScript and goes on to log; typed directly, action
        // is refused.
        game.script("act", "{\"main\": {\"name\": \"act\", \"code\": \"$${action; log(action ran)}$$\"}}");
        player.send("action").await("Este Comando nao pode ser executado fora de um CloudScript");
        player.send("run(act)").await("[Chat] action ran");
        player.send("log(end)").await("[Chat] end");
        // log(end) shows that act has finished, so exactly one refusal means the action inside act
        // was not refused.
        assertEquals(1, player.count("fora de um CloudScript"));
    }
}
