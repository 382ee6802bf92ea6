/*
 * Receives packets on the lordaria:sync channel, gives each one to the punishment service, then
 * runs player-facing effects on the main thread. Staff messages and staff chat go to online
 * players with the matching permission. A ban or kick disconnects the target if that player is on
 * this server. Teleport requests and switches carry out cross-server /tpto: the target's server
 * queues the destination and replies, and the staff member's server sends them through the proxy.
 */
package com.lordaria.bukkit.messaging;

import com.lordaria.bukkit.LordaRiaBukkit;
import com.lordaria.core.sync.SyncPacket;
import com.lordaria.core.util.ColorUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

public final class SyncMessageListener implements PluginMessageListener {

    private final LordaRiaBukkit plugin;

    public SyncMessageListener(final LordaRiaBukkit plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onPluginMessageReceived(final String channel, final Player receiver, final byte[] message) {
        // Packets on any other channel that reach this listener are ignored.
        if (!channel.equals("lordaria:sync")) {
            return;
        }

        final SyncPacket packet = SyncPacket.fromBytes(message);

        // applyIncoming runs on the calling thread for every packet, before the main-thread task
        // is scheduled.
        this.plugin.getPunishmentService().applyIncoming(packet);

        // Player-facing actions must run on the main thread
        Bukkit.getScheduler().runTask(this.plugin, () -> handleOnMainThread(packet));
    }

    private void handleOnMainThread(final SyncPacket packet) {
        switch (packet.getAction()) {
            case STAFF_MESSAGE: {
                // Staff messages are colorized on receipt, while staff chat text arrives already
                // colorized.
                final String text = ColorUtils.colorize(packet.getExtra(), this.plugin.isHexSupported());
                Bukkit.getOnlinePlayers().stream()
                    .filter(p -> p.hasPermission("lordaria.message"))
                    .forEach(p -> p.sendMessage(text));
                break;
            }

            case STAFF_CHAT: {
                final String chatText = packet.getExtra();
                Bukkit.getOnlinePlayers().stream()
                    .filter(p -> p.hasPermission("lordaria.staff"))
                    .forEach(p -> p.sendMessage(chatText));
                break;
            }

            case TP_REQUEST: {
                handleTpRequest(packet);
                break;
            }

            case TP_SWITCH: {
                handleTpSwitch(packet);
                break;
            }

            case BAN:
            case KICK: {
                // UUID.fromString throws on a null or malformed id.
                final UUID targetUuid = UUID.fromString(packet.getTargetUuid());
                final Player online = Bukkit.getPlayer(targetUuid);
                // If the target is not on this server, there is nothing to kick. Nothing follows
                // the switch, so return acts like break.
                if (online == null) {
                    return;
                }
                // Missing packet fields show as "-", and expiry is always "-" here, unlike the
                // pre-login screen, which prints a date.
                final String msg = this.plugin.getMessage("ban-screen")
                    .replace("%motivo%", packet.getReasonMessage() != null ? packet.getReasonMessage() : "-")
                    .replace("%staff%", packet.getStaffName() != null ? packet.getStaffName() : "-")
                    .replace("%durata%", packet.getDurationFormatted() != null ? packet.getDurationFormatted() : "-")
                    .replace("%scadenza%", "-");
                online.kickPlayer(ColorUtils.colorize(msg, this.plugin.isHexSupported()));
                break;
            }

            default:
                break;
        }
    }

    private void handleTpRequest(final SyncPacket packet) {
        // getPlayerExact matches the full name only. If the target is not online here, the request
        // is dropped with no reply.
        final Player target = Bukkit.getPlayerExact(packet.getTargetName());
        if (target == null) {
            return;
        }

        final Location location = target.getLocation();
        this.plugin.getPendingTeleportManager().queue(
            UUID.fromString(packet.getStaffUuid()),
            location.getWorld() != null ? location.getWorld().getName() : "world",
            location.getX(),
            location.getY(),
            location.getZ(),
            location.getYaw(),
            location.getPitch());

        // Tell the staff member's server to move them here
        final SyncPacket response = SyncPacket.tpSwitch(
            packet.getStaffUuid(),
            this.plugin.getServerName(),
            location.getWorld() != null ? location.getWorld().getName() : "world",
            location.getX(),
            location.getY(),
            location.getZ(),
            location.getYaw(),
            location.getPitch());

        this.plugin.getSyncTransmitter().send(response);
    }

    private void handleTpSwitch(final SyncPacket packet) {
        // If the named server is this one, the staff member is already there and no switch is
        // sent.
        if (packet.getServer().equals(this.plugin.getServerName())) {
            return;
        }

        // Only a server where the staff member is online can move them. Every other server stops
        // here.
        final Player staff = Bukkit.getPlayer(UUID.fromString(packet.getStaffUuid()));
        if (staff == null) {
            return;
        }

        // BungeeCord "Connect" request to send the player to the target server
        try {
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(byteStream);
            // The proxy's Connect request is the subchannel name followed by the destination
            // server name, both written with writeUTF.
            out.writeUTF("Connect");
            out.writeUTF(packet.getServer());
            staff.sendPluginMessage(this.plugin, "BungeeCord", byteStream.toByteArray());
        } catch (final IOException e) {
            this.plugin.getLogger().warning("Errore switch server per /tpto: " + e.getMessage());
        }
    }
}
