/*
 * Tests the core without a server: exact conversions in TimeUtil and ColorUtils, then one run of
 * PunishmentService per DatabaseManager.DatabaseType. In that run a local HTTP server catches the
 * webhook post, and a list stands in as the sync transmitter. Bans, unbans, IP lookups and a
 * zero-length mute are checked both through the service and through a direct row count.
 */
package com.lordaria.core;

import com.lordaria.core.cache.PunishmentCache;
import com.lordaria.core.config.CoreConfig;
import com.lordaria.core.database.DatabaseManager;
import com.lordaria.core.database.PlayerRepository;
import com.lordaria.core.database.PunishmentRepository;
import com.lordaria.core.discord.DiscordWebhookSender;
import com.lordaria.core.model.PunishmentReason;
import com.lordaria.core.service.PunishmentService;
import com.lordaria.core.sync.SyncAction;
import com.lordaria.core.sync.SyncPacket;
import com.lordaria.core.util.ColorUtils;
import com.lordaria.core.util.TimeUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import static org.junit.jupiter.api.Assertions.*;

class CoreTest {

    @Test
    void timeUtilReadsPresetsAndWritesItalianUnits() {
        assertEquals(-1, TimeUtil.parseDuration("permanent"));
        // 1d12h is 86400 + 43200 = 129600 seconds, which is 36 hours, and the result is in
        // milliseconds.
        assertEquals(36 * 3_600_000L, TimeUtil.parseDuration("1d12h"));
        // x is not a unit, so the whole-string pattern check rejects it before any parsing.
        assertThrows(IllegalArgumentException.class, () -> TimeUtil.parseDuration("7x"));
        // 93,900,000 ms is 93,900 s: one day of 86,400 s leaves 7,500 s, which is two hours (7,200
        // s) and 300 s, or five minutes; with nothing left, no seconds part is written.
        assertEquals("1g 2h 5m", TimeUtil.formatRemaining(93_900_000L));
        // Zero appends nothing, so the empty-result fallback gives 0s.
        assertEquals("0s", TimeUtil.formatRemaining(0));
        assertEquals("Permanente", TimeUtil.formatRemaining(-1));
    }

    @Test
    void colorizeKeepsHexOnlyWhereSupported() {
        // The hex digits are lower-cased and each one gets its own § before it, after §x.
        assertEquals("§aCiao §x§f§f§0§0§a§aX", ColorUtils.colorize("&aCiao &#FF00aaX", true));
        // Without hex support the whole &# code is removed, and the following X stays.
        assertEquals("§aCiao X", ColorUtils.colorize("&aCiao &#FF00aaX", false));
    }

    @ParameterizedTest
    @EnumSource(DatabaseManager.DatabaseType.class)
    void storageBansLiftsFindsAccountsAndExpires(DatabaseManager.DatabaseType type, @TempDir File folder) throws Exception {
        // Port 0 takes any free port, which is read back when the webhook URL is built.
        HttpServer webhook = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        CompletableFuture<String> posted = new CompletableFuture<>();
        webhook.createContext("/", exchange -> {
            // Only the first post is kept, because later complete calls on a finished future do
            // nothing.
            posted.complete(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 204 with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        webhook.start();
        Logger logger = Logger.getLogger("test");
        DatabaseManager database = new DatabaseManager(logger, type, "localhost", 3306, "lordaria_test", "lordaria",
                "lordaria", folder, 2);
        database.createTables();
        CoreConfig config = new CoreConfig();
        // Keys are upper case, but the service is called below with hack and flood, so these
        // reasons must be found regardless of case.
        config.banReasons.put("HACK", new PunishmentReason("HACK", "permanent", "&cHack"));
        // parseDuration("0s") is 0 ms, which gives a mute that has already run out once it is
        // made.
        config.muteReasons.put("FLOOD", new PunishmentReason("FLOOD", "0s", "&cFlood"));
        // The list's add serves as the transmitter's only method; a thread-safe list is used
        // because the executor may add to it.
        List<SyncPacket> sent = new CopyOnWriteArrayList<>();
        // One single-thread executor is shared by the webhook sender and the service.
        var executor = Executors.newSingleThreadExecutor();
        PunishmentService service = new PunishmentService(new PunishmentRepository(database, logger),
                new PlayerRepository(database, logger), new PunishmentCache(),
                new DiscordWebhookSender("http://localhost:" + webhook.getAddress().getPort() + "/", true, executor, logger),
                sent::add, config, executor, "lobby");
        UUID bob = UUID.randomUUID();
        UUID alice = UUID.randomUUID();
        // Derived from a random UUID, so the IP lookup only sees the accounts made in this run.
        String ip = "ip-" + bob;

        service.ban(bob, "Bob", "hack", alice, "Alice", ip).get();
        assertTrue(service.fetchActiveBan(bob).get().isPermanent());
        assertEquals(SyncAction.BAN, sent.get(0).getAction());
        // The webhook post may come after ban's future finishes, so it waits up to five seconds
        // for the body.
        assertTrue(posted.get(5, TimeUnit.SECONDS).contains("**BAN** Bob"));
        assertTrue(service.unban(bob, "Bob", "Alice").get());
        assertNull(service.fetchActiveBan(bob).get());
        // A second unban finds no active ban and gives false.
        assertFalse(service.unban(bob, "Bob", "Alice").get());

        service.updatePlayerData(bob, "Bob", ip, "lobby");
        service.updatePlayerData(alice, "Alice", ip, "lobby");
        // row[1] holds the account name.
        assertEquals(Set.of("Bob", "Alice"),
                service.fetchAccountsByIp(ip).get().stream().map(row -> row[1]).collect(Collectors.toSet()));

        service.mute(bob, "Bob", "flood", alice, "Alice", ip).get();
        // The expired mute is not served from the cache, yet its row still counts as active until
        // tickExpirations runs.
        assertNull(service.getCachedMute(bob));
        String activeRows = "SELECT COUNT(*) FROM lordaria_punishments WHERE uuid = ? AND active = 1";
        // A query that returns no row gives -1, which would fail both checks.
        DatabaseManager.ResultReader<Integer> count = result -> result.next() ? result.getInt(1) : -1;
        assertEquals(1, database.query(activeRows, count, bob.toString()));
        service.tickExpirations();
        assertEquals(0, database.query(activeRows, count, bob.toString()));
        database.close();
        webhook.stop(0);
    }
}
