/*
 * Coordinates punishments across the repositories, the mute cache, the Discord webhook and the
 * sync transmitter. ban and mute share punish, and unban and unmute share lift; both run on the
 * executor, so the caller only gets a future. Mutes are mirrored in the cache so getCachedMute can
 * answer without the database. Joins, incoming sync packets and the expiry tick keep that cache in
 * line with the table.
 */
package com.lordaria.core.service;

import com.lordaria.core.cache.PunishmentCache;
import com.lordaria.core.config.CoreConfig;
import com.lordaria.core.database.PlayerRepository;
import com.lordaria.core.database.PunishmentRepository;
import com.lordaria.core.discord.DiscordWebhookSender;
import com.lordaria.core.model.Punishment;
import com.lordaria.core.model.PunishmentReason;
import com.lordaria.core.sync.SyncAction;
import com.lordaria.core.sync.SyncPacket;
import com.lordaria.core.sync.SyncTransmitter;
import com.lordaria.core.util.TimeUtil;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/**
 * Bans, mutes and look-ups. Database work runs on the executor; only getCachedMute answers at once.
 */
public final class PunishmentService {

    private final PunishmentRepository punishmentRepository;
    private final PlayerRepository playerRepository;
    private final PunishmentCache cache;
    private final DiscordWebhookSender discord;
    private final SyncTransmitter transmitter;
    private final CoreConfig config;
    /**
     * Every supplyAsync and execute here uses it; tickExpirations runs its database work on the
     * caller's thread instead.
     */
    private final Executor executor;
    private final String serverName;

    public PunishmentService(PunishmentRepository punishmentRepository, PlayerRepository playerRepository,
                             PunishmentCache cache, DiscordWebhookSender discord, SyncTransmitter transmitter,
                             CoreConfig config, Executor executor, String serverName) {
        this.punishmentRepository = punishmentRepository;
        this.playerRepository = playerRepository;
        this.cache = cache;
        this.discord = discord;
        this.transmitter = transmitter;
        this.config = config;
        this.executor = executor;
        this.serverName = serverName;
    }

    public CompletableFuture<Punishment> ban(UUID targetUuid, String targetName, String reasonKey, UUID staffUuid,
                                             String staffName, String ip) {
        // An unknown key gives a null reason here, and punish rejects it inside the future, so the
        // caller sees a failed future rather than a thrown exception.
        return punish(SyncAction.BAN, config.getBanReason(reasonKey), targetUuid, targetName, staffUuid, staffName, ip);
    }

    public CompletableFuture<Punishment> mute(UUID targetUuid, String targetName, String reasonKey, UUID staffUuid,
                                              String staffName, String ip) {
        return punish(SyncAction.MUTE, config.getMuteReason(reasonKey), targetUuid, targetName, staffUuid, staffName, ip);
    }

    private CompletableFuture<Punishment> punish(SyncAction action, PunishmentReason reason, UUID targetUuid,
                                                 String targetName, UUID staffUuid, String staffName, String ip) {
        return CompletableFuture.supplyAsync(() -> {
            if (reason == null) {
                throw new IllegalArgumentException("Motivo sconosciuto");
            }
            long now = System.currentTimeMillis();
            // A negative parsed duration is treated as permanent and stored as -1; otherwise a
            // duration of 1800000 ms gives an expiry of now plus 1800000.
            long duration = TimeUtil.parseDuration(reason.getDurationRaw());
            Punishment punishment = new Punishment(reason.getMessage(), staffName, now, duration < 0 ? -1 : now + duration);
            // The insert comes first, so if it throws, nothing is cached, posted or broadcast.
            punishmentRepository.insert(action.name(), targetUuid, targetName, staffUuid, ip, serverName, punishment);
            // Only mutes are cached; bans are read from the database through fetchActiveBan.
            if (action == SyncAction.MUTE) {
                cache.setMute(targetUuid, punishment);
            }
            // A permanent punishment is labelled Permanente; otherwise the raw preset text, such
            // as 7d, is shown.
            String durationText = punishment.isPermanent() ? "Permanente" : reason.getDurationRaw();
            discord.send(action.name(), targetName, staffName, reason.getMessage(), durationText, serverName);
            transmitter.send(new SyncPacket(action, targetUuid.toString(), targetName, staffUuid.toString(), staffName,
                    serverName, reason.getMessage(), durationText, null));
            return punishment;
        }, executor);
    }

    public CompletableFuture<Boolean> unban(UUID targetUuid, String targetName, String staffName) {
        return lift(SyncAction.BAN, targetUuid, targetName, staffName);
    }

    public CompletableFuture<Boolean> unmute(UUID targetUuid, String targetName, String staffName) {
        return lift(SyncAction.MUTE, targetUuid, targetName, staffName);
    }

    private CompletableFuture<Boolean> lift(SyncAction action, UUID targetUuid, String targetName, String staffName) {
        return CompletableFuture.supplyAsync(() -> {
            // deactivate is true when at least one row in force was changed, so an unknown or
            // already lifted name gives false and no side effects.
            boolean lifted = punishmentRepository.deactivate(targetUuid, action.name());
            if (lifted) {
                discord.send("UN" + action.name(), targetName, staffName, "-", "-", serverName);
            }
            // Only a lifted mute clears the local cache and sends an UNMUTE packet, which
            // applyIncoming on a receiving server turns into a fresh database read.
            if (lifted && action == SyncAction.MUTE) {
                cache.setMute(targetUuid, null);
                transmitter.send(new SyncPacket(SyncAction.UNMUTE, targetUuid.toString(), targetName, null, staffName,
                        serverName, null, null));
            }
            return lifted;
        }, executor);
    }

    public CompletableFuture<Punishment> fetchActiveBan(UUID uuid) {
        return CompletableFuture.supplyAsync(() -> punishmentRepository.findActive(uuid, "BAN"), executor);
    }

    public CompletableFuture<Punishment> fetchActiveMute(UUID uuid) {
        return CompletableFuture.supplyAsync(() -> punishmentRepository.findActive(uuid, "MUTE"), executor);
    }

    /**
     * Rows of {uuid, name} of the accounts last seen with that ip.
     */
    public CompletableFuture<List<String[]>> fetchAccountsByIp(String ip) {
        return CompletableFuture.supplyAsync(() -> playerRepository.findByIp(ip), executor);
    }

    public Punishment getCachedMute(UUID uuid) {
        Punishment mute = cache.getMute(uuid);
        // Expired entries are filtered here too, so a mute stops applying at its expiry even
        // before tickExpirations removes it.
        return mute == null || mute.isExpired() ? null : mute;
    }

    /**
     * Records a joining player and caches their active mute, so that a muted player who joins stays muted.
     */
    public void updatePlayerData(UUID uuid, String name, String ip, String server) {
        // save runs before refreshMute in the same task, so if save throws, the mute is not
        // refreshed for that join.
        executor.execute(() -> {
            playerRepository.save(uuid, name, ip, server);
            refreshMute(uuid);
        });
    }

    /**
     * A mute or unmute made on another server refreshes this server's cached mute from the database.
     */
    public void applyIncoming(SyncPacket packet) {
        if (packet.getAction() == SyncAction.MUTE || packet.getAction() == SyncAction.UNMUTE) {
            // Only the target UUID is taken from the packet, parsed on the caller's thread, and
            // the mute itself is read again from the database.
            UUID uuid = UUID.fromString(packet.getTargetUuid());
            executor.execute(() -> refreshMute(uuid));
        }
    }

    private void refreshMute(UUID uuid) {
        // findActive returns null when no mute is in force, and setMute with null removes the
        // entry, so an unmute clears the cache.
        cache.setMute(uuid, punishmentRepository.findActive(uuid, "MUTE"));
    }

    public void tickExpirations() {
        // Runs on the calling thread and updates the table before the cache, so a database failure
        // throws before the cache is pruned.
        punishmentRepository.expire();
        cache.removeExpired();
    }
}
