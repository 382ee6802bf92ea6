/*
 * Handles /send for staff. After the permission and argument checks, it picks a player connection
 * to carry the request. It then writes a BungeeCord ConnectOther message naming the target player
 * and server, and sends it over the BungeeCord channel. The sender gets a confirmation once the
 * bytes are handed to that connection.
 */
package com.lordaria.bukkit.commands;

import com.lordaria.bukkit.LordaRiaBukkit;
import com.lordaria.core.util.ColorUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Moves a player to another server through the BungeeCord "ConnectOther" request.
 */
public final class SendCommand implements CommandExecutor {

    private final LordaRiaBukkit plugin;

    public SendCommand(LordaRiaBukkit plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("lordaria.staff")) {
            sender.sendMessage(msg("no-permission"));
            return true;
        }
        if (args.length < 2) {
            sender.sendMessage(colorize(msg("prefix") + " &cUso: /send <player> <server>"));
            return true;
        }
        // The request names the player, so any online connection can carry it to the proxy.
        Player carrier = sender instanceof Player ? (Player) sender : Bukkit.getOnlinePlayers().stream().findFirst().orElse(null);
        // A console sender with nobody online has no connection to send through, so the command
        // stops here with the not-found message.
        if (carrier == null) {
            sender.sendMessage(msg("player-not-found"));
            return true;
        }
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteStream);
            // writeUTF prefixes each string with its length, and the proxy reads the subchannel
            // name first, then the player, then the server, so this order is fixed.
            out.writeUTF("ConnectOther");
            out.writeUTF(args[0]);
            out.writeUTF(args[1]);
            carrier.sendPluginMessage(plugin, "BungeeCord", byteStream.toByteArray());
        } catch (IOException e) {
            plugin.getLogger().warning("Errore invio /send: " + e.getMessage());
            return true;
        }
        // This only means the message left this server; nothing here waits to learn whether the
        // proxy moved the player.
        sender.sendMessage(msg("send-applied").replace("%player%", args[0]).replace("%server%", args[1]));
        return true;
    }

    private String msg(String key) {
        return plugin.getMessage(key);
    }

    private String colorize(String text) {
        return ColorUtils.colorize(text, plugin.isHexSupported());
    }
}
