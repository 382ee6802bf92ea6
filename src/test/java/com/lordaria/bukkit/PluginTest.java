/*
 * Runs the plug-in end to end through the console-line Server: each test starts a lobby server in
 * a fresh temporary folder, joins Alice with the op flag and Bob without it, then feeds lines such
 * as join, chat, tab, move and incoming. All printed output collects in one buffer, and await
 * polls it for a line that contains every given fragment. Outgoing plugin messages show up as
 * lines ending in Base64, which payload decodes. Packets from other servers are injected by
 * Base64-encoding SyncPacket bytes into an incoming line.
 */
package com.lordaria.bukkit;

import com.lordaria.core.api.LordaRiaProvider;
import com.lordaria.core.sync.SyncAction;
import com.lordaria.core.sync.SyncPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class PluginTest {

    @TempDir
    File folder;
    /**
     * Receives everything the server prints; await and out read it, and the teleport test resets
     * it so that earlier lines cannot match later waits.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() {
        server = new Server("lobby", folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start();
        // Alice's op flag is what lets her staff commands pass where Bob gets the permission
        // message; Bob's address is reused by Carl in the dupeip test.
        run("join Alice 127.0.0.2 op", "join Bob 127.0.0.3");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void tempbanKicksRefusesRejoinUntilUnban() throws Exception {
        // These cover an unknown target, an unknown reason (answered with the list of valid
        // reasons) and tab completion of both player names and reasons; the lower-case h still
        // completes to HACK.
        run("chat Alice /tempban Nobody hack", "chat Alice /tempban Bob xyz", "tab Alice tempban B", "tab Alice tempban Bob h");
        await("[Alice]", "Giocatore non trovato");
        await("[Alice]", "GRIEF, HACK, TOXIC");
        await("[tab Alice] Bob");
        await("[tab Alice] HACK");
        run("chat Alice /tempban Bob grief");
        // The kick shows the duration as 7d, while /checkban later shows the same ban as 7g, the
        // unit TimeUtil writes for days.
        await("[kick Bob]", "Distruzione di costruzioni altrui", "Durata: §f7d");
        await("[Alice]", "-> §cBAN §fBob", "lobby");
        assertEquals(SyncAction.BAN, SyncPacket.fromBytes(payload(await("[outgoing", "lordaria:sync"))).getAction());
        // Bob's rejoin is checked before he is ever let in, so it ends in a refused line rather
        // than a join.
        run("join Bob 127.0.0.3", "chat Alice /checkban Bob");
        await("[refused Bob]", "Distruzione di costruzioni altrui");
        await("[Alice]", "Durata: §f7g");
        run("chat Alice /unban Bob");
        await("[Alice]", "Hai sbannato");
        run("join Bob 127.0.0.3", "chat Alice /checkban Bob");
        await("[Alice]", "Nessun ban attivo");
        // Only one refused line may exist, which proves that the join after /unban was let in.
        assertEquals(out().indexOf("[refused Bob]"), out().lastIndexOf("[refused Bob]"));
    }

    @Test
    void tempmuteBlocksChatAndMessagesUntilUnmute() throws Exception {
        run("chat Alice /tempmute Bob spam");
        await("[Bob]", "Sei mutato", "Spam in chat");
        await("[Alice]", "-> §cMUTE §fBob");
        run("chat Bob ciao", "chat Bob /msg Alice ciao", "chat Alice /checkmute Bob");
        // Remaining time is truncated, so a 30m mute checked a moment later reads 29m 59s, which
        // holds 29m.
        await("[Alice]", "Tempo rimanente: §f29m");
        // Neither the plain message nor /msg may get through, and /msg must not fall through to
        // the unknown-command reply.
        assertFalse(out().contains("[chat] Bob") || out().contains("Unknown command"));
        run("chat Alice /unmute Bob");
        await("[Alice]", "Hai smutato");
        run("chat Bob ciao");
        await("[chat] Bob: ciao");
    }

    @Test
    void dupeipListsAccountsOfTheSameIp() throws Exception {
        run("join Carl 127.0.0.3");
        // Pauses so that the accounts recorded on join are stored before /dupeip reads them,
        // because that lookup happens only once.
        Thread.sleep(500);
        run("chat Alice /dupeip Bob");
        await("[Alice]", "- §fCarl");
        await("[Alice]", "- §fBob");
    }

    @Test
    void staffChatReachesOnlyStaffHereAndGoesToTheNetwork() throws Exception {
        // The toggle makes Alice's next plain message go to staff chat; Bob lacks the permission
        // to toggle it.
        run("chat Alice /staffchat", "chat Alice segreto", "chat Bob /staffchat");
        await("[Alice]", "Alice§7: §fsegreto");
        await("[Bob]", "Non hai il permesso");
        assertEquals(SyncAction.STAFF_CHAT, SyncPacket.fromBytes(payload(await("[outgoing", "lordaria:sync"))).getAction());
        // The staff message must reach neither public chat nor Bob.
        assertFalse(out().contains("[chat] Alice") || out().contains("[Bob] §8[§cStaff"));
    }

    @Test
    void vanishHidesFromPlayersWithoutStaff() throws Exception {
        // Carl joins while Alice is vanished, so he must be hidden from as well; /v then shows her
        // again.
        run("chat Alice /vanish", "join Carl 127.0.0.4", "chat Alice /v");
        await("[hide Alice from Bob]");
        await("[hide Alice from Carl]");
        await("[show Alice to Bob]");
    }

    @Test
    void tptoTeleportsHereOrThroughTheTargetServer() throws Exception {
        // Bob is online here, so the teleport is local; Zed is not, so a request naming Zed goes
        // out on the sync channel.
        run("move Bob 10 70 -5", "chat Alice /tpto Bob", "chat Alice /tpto Zed");
        await("[teleport Alice] world 10.0 70.0 -5.0");
        assertEquals("Zed", SyncPacket.fromBytes(payload(await("[outgoing", "lordaria:sync"))).getTargetName());
        // Clears the earlier Zed packet so that the next await can only match the reply.
        output.reset();
        // A staff member on survival asks for Bob, who is here; lobby answers with TP_SWITCH
        // naming itself, and Dan is moved to Bob once he joins here.
        incoming(SyncPacket.tpRequest(uuid("Dan"), "Dan", "Bob", "survival"));
        SyncPacket answer = SyncPacket.fromBytes(payload(await("[outgoing", "lordaria:sync")));
        assertEquals(List.of(SyncAction.TP_SWITCH, uuid("Dan"), "lobby"),
                List.of(answer.getAction(), answer.getStaffUuid(), answer.getServer()));
        run("join Dan 127.0.0.5");
        await("[teleport Dan] world 10.0 70.0 -5.0");
        // A switch for Alice from survival must make her connect there through the BungeeCord
        // channel, whose payload is Connect followed by the server name.
        incoming(SyncPacket.tpSwitch(uuid("Alice"), "survival", "world", 0, 64, 0, 0, 0));
        DataInputStream connect = new DataInputStream(new ByteArrayInputStream(payload(await("[outgoing Alice BungeeCord]"))));
        assertEquals("Connect survival", connect.readUTF() + " " + connect.readUTF());
    }

    @Test
    void sendAsksTheProxyToMoveThePlayer() throws Exception {
        run("chat Alice /send Bob survival");
        DataInputStream request = new DataInputStream(new ByteArrayInputStream(payload(await("[outgoing Alice BungeeCord]"))));
        assertEquals("ConnectOther Bob survival", request.readUTF() + " " + request.readUTF() + " " + request.readUTF());
        // The console form must get the same confirmation as a player.
        run("console send Bob survival");
        await("[console]", "Hai inviato §fBob");
    }

    @Test
    void incomingPacketsKickAndReachOnlyStaff() throws Exception {
        incoming(new SyncPacket(SyncAction.STAFF_MESSAGE, null, null, null, "Eve", "survival", null, "&cavviso"));
        incoming(new SyncPacket(SyncAction.STAFF_CHAT, null, null, null, "Eve", "survival", null, "chat staff"));
        // Uses the nine-argument constructor so that the duration slot carries Permanente into the
        // kick message.
        incoming(new SyncPacket(SyncAction.BAN, uuid("Bob"), "Bob", null, "Eve", "survival", "Hack", "Permanente", null));
        await("[Alice] §cavviso");
        await("[Alice] chat staff");
        await("[kick Bob]", "Hack", "Permanente");
        // No line may be addressed to Bob, so neither staff-only packet reached him.
        assertFalse(out().contains("[Bob] "));
    }

    @Test
    void reloadTakesNewPresetAndPrefixAndShortMuteEndsAtTick() throws Exception {
        Path data = folder.toPath().resolve("plugins/LordaRia");
        // Every 30m in the config becomes 1s and a server name is appended; the message file gets
        // a new prefix on its first line while the old prefix line is blanked.
        Files.writeString(data.resolve("config.yml"), Files.readString(data.resolve("config.yml")).replace("30m", "1s") + "server-name: hub\n");
        Files.writeString(data.resolve("message.yml"), "prefix: \"&8[&bNuovo&8]\"\n" + Files.readString(data.resolve("message.yml")).replaceFirst("prefix.*", ""));
        LordaRiaBukkit.getInstance().reloadLordaRiaConfig();
        run("chat Alice /tempmute", "chat Alice /tempmute Bob spam");
        await("[Alice] §8[§bNuovo§8] §cUso: /tempmute");
        await("[Bob]", "Sei mutato");
        await("[Alice]", "MUTE §fBob §8(§7hub");
        // Waits past the one-second mute, then runs the expiry check directly instead of waiting
        // for a scheduled one.
        Thread.sleep(1100);
        LordaRiaProvider.get().getPunishmentService().tickExpirations();
        run("chat Bob libero");
        await("[chat] Bob: libero");
    }

    /**
     * Each line is handled in order, and handle returns only after its main-thread work is done.
     */
    private void run(String... lines) {
        Stream.of(lines).forEach(server::handle);
    }

    private void incoming(SyncPacket packet) {
        // The stub's incoming line expects channel then Base64 bytes, decoded back with the same
        // encoding.
        run("incoming lordaria:sync " + Base64.getEncoder().encodeToString(packet.toBytes()));
    }

    // Waits up to five seconds for an output line that holds every part.
    private String await(String... parts) throws InterruptedException {
        // 250 passes of 20 ms make the five seconds; every pass rescans the whole output, so a
        // matching line printed earlier is found at once.
        for (int i = 0; i < 250; i++) {
            for (String line : out().split("\n")) {
                if (Stream.of(parts).allMatch(line::contains)) {
                    return line;
                }
            }
            Thread.sleep(20);
        }
        // fail always throws; returning its generic result only satisfies the compiler.
        return fail("No line with " + List.of(parts) + " in:\n" + out());
    }

    private String out() {
        return output.toString(StandardCharsets.UTF_8);
    }

    private static byte[] payload(String line) {
        // Takes the text after the last space, where outgoing lines put the Base64 payload.
        return Base64.getDecoder().decode(line.substring(line.lastIndexOf(' ') + 1));
    }

    private static String uuid(String name) {
        // Builds the same name-based UUID that the stub gives a joining player, so uuid("Dan")
        // matches Dan when he later joins.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
