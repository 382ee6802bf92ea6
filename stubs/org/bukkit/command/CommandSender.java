// Stand-in for the Bukkit server API.
package org.bukkit.command;

/**
 * hasPermission ignores its argument and returns op, unlike Bukkit.
 */
public class CommandSender {
    protected final org.bukkit.Server server;
    protected final String name;
    private final boolean op;

    public CommandSender(org.bukkit.Server server, String name, boolean op) { this.server = server; this.name = name; this.op = op; }
    public void sendMessage(String message) { server.print("[" + name + "] " + message); }
    public boolean hasPermission(String permission) { return op; }
    public String getName() { return name; }
}
