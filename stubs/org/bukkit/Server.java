// Stand-in for the Bukkit server API: the console server that hosts the plug-in.
package org.bukkit;

import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;
import org.bukkit.command.*;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Server {
    private volatile Thread thread;
    private final String name;
    private final File folder;
    private final PrintStream out;
    private final World world = new World("world");
    private final Map<String, Player> online = new ConcurrentHashMap<>();
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Messenger messenger = new Messenger();
    private final PluginManager pluginManager = new PluginManager();
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(r -> {
        thread = new Thread(r, "Server thread");
        thread.setDaemon(true);
        return thread;
    });
    private final BukkitScheduler scheduler = new BukkitScheduler(main);
    private JavaPlugin plugin;

    public Server(String name, File folder, PrintStream out) { this.name = name; this.folder = folder; this.out = out; }

    public static void main(String[] args) throws IOException {
        String name = args.length > 0 ? args[0] : "lobby";
        var server = new Server(name, new File(args.length > 1 ? args[1] : "run/" + name), new PrintStream(System.out, true, UTF_8));
        server.start();
        var in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        while (!server.main.isShutdown()) server.handle(Objects.requireNonNullElse(in.readLine(), "stop"));
    }

    public void start() {
        Bukkit.server = this;
        var yml = YamlConfiguration.loadConfiguration(new InputStreamReader(Server.class.getResourceAsStream("/plugin.yml"), UTF_8));
        yml.getConfigurationSection("commands").getKeys(false).forEach(c -> commands.put(c, new PluginCommand(c)));
        sync(() -> {
            try {
                plugin = (JavaPlugin) Class.forName(yml.getString("main", "")).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            pluginManager.enablePlugin(plugin);
        });
    }

    public void stop() {
        try {
            if (plugin != null && !main.isShutdown()) sync(plugin::onDisable);
        } finally {
            main.shutdownNow();
        }
    }

    // Runs one console line and returns once its main-thread part is done; a failure is logged.
    public void handle(String line) {
        String[] a = Arrays.copyOf(line.stripLeading().split(" +", 3), 3);
        String rest = Objects.toString(a[2], "");
        try {
            switch (a[0]) {
                case "join" -> join(a[1], rest.split(" "));
                case "quit" -> sync(() -> quit(player(a[1])));
                case "chat" -> chat(player(a[1]), rest);
                case "console" -> sync(() -> dispatch(new CommandSender(this, "console", true), a[1] + " " + rest));
                case "tab" -> tab(player(a[1]), rest.replaceFirst("^/", "").split(" ", -1));
                case "move" -> {
                    double[] xyz = Arrays.stream(rest.split(" ")).mapToDouble(Double::parseDouble).toArray();
                    sync(() -> player(a[1]).moveTo(new Location(world, xyz[0], xyz[1], xyz[2], 0, 0)));
                }
                case "incoming" -> {
                    byte[] message = Base64.getDecoder().decode(rest);
                    sync(() -> messenger.dispatchIncomingMessage(online.values().stream().findAny().orElse(null), a[1], message));
                }
                case "stop" -> { // pending replies get half a second
                    java.util.concurrent.locks.LockSupport.parkNanos(500_000_000L);
                    stop();
                }
                case "" -> { }
                default -> throw new IllegalArgumentException("unknown line");
            }
        } catch (RuntimeException e) {
            Bukkit.getLogger().log(java.util.logging.Level.WARNING, line, e);
        }
    }

    public void print(String text) { out.println(text.replace("\n", "\\n")); }

    private void join(String player, String[] a) {
        var login = new AsyncPlayerPreLoginEvent(uuid(player));
        pluginManager.callEvent(login);
        if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            print("[refused " + player + "] " + login.getKickMessage());
            return;
        }
        var p = new Player(this, player, uuid(player), new InetSocketAddress(a[0], 25565), a.length > 1 && a[1].equals("op"));
        sync(() -> {
            seen.put(player.toLowerCase(), player);
            online.put(player.toLowerCase(), p);
            pluginManager.callEvent(new PlayerJoinEvent(p));
        });
    }

    private void quit(Player p) {
        if (!p.isOnline()) return;
        pluginManager.callEvent(new PlayerQuitEvent(p));
        online.remove(p.getName().toLowerCase());
    }

    private void chat(Player p, String text) {
        if (text.startsWith("/")) {
            sync(() -> {
                var event = new PlayerCommandPreprocessEvent(p, text);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) dispatch(p, text);
            });
        } else {
            var event = new AsyncPlayerChatEvent(p, text);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) print("[chat] " + p.getName() + ": " + text);
        }
    }

    private void dispatch(CommandSender sender, String line) {
        String[] a = line.replaceFirst("^/", "").trim().split(" +");
        var command = commands.get(a[0].toLowerCase());
        if (command == null) sender.sendMessage("Unknown command: /" + a[0]);
        else command.getExecutor().onCommand(sender, command, a[0].toLowerCase(), Arrays.copyOfRange(a, 1, a.length));
    }

    private void tab(Player p, String[] a) {
        sync(() -> {
            var command = commands.get(a[0].toLowerCase());
            List<String> list = command != null && command.getExecutor() instanceof TabCompleter t
                    ? t.onTabComplete(p, command, a[0], Arrays.copyOfRange(a, 1, a.length)) : null;
            print("[tab " + p.getName() + "] " + String.join(", ", list != null ? list : List.of()));
        });
    }

    // Runs a task on the main thread and waits for it; its exception reaches the caller.
    private void sync(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else CompletableFuture.runAsync(task, main).join();
    }

    private Player player(String name) { return Objects.requireNonNull(getPlayerExact(name), name + " is not online"); }
    private static UUID uuid(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8)); }

    private record Offline(String getName, boolean hasPlayedBefore) implements OfflinePlayer {
        public UUID getUniqueId() { return uuid(getName); }
        public boolean isOnline() { return false; }
    }

    public String getName() { return name; }
    public File getWorldContainer() { return folder; }
    public Messenger getMessenger() { return messenger; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginCommand getPluginCommand(String command) { return commands.get(command); }
    /**
     * Only the single world named world exists in this stub, so any other name gives null, whereas
     * Bukkit returns any loaded world with that name.
     */
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableCollection(online.values()); }
    public Player getPlayerExact(String name) { return online.get(name.toLowerCase()); }
    public Player getPlayer(UUID id) { return online.values().stream().filter(p -> p.getUniqueId().equals(id)).findAny().orElse(null); }

    /**
     * Here hasPlayedBefore is true only for names that joined since this Server was made, held in
     * memory, whereas Bukkit takes it from stored player data; an offline name keeps the spelling
     * of its last join.
     */
    public OfflinePlayer getOfflinePlayer(String name) {
        String known = seen.get(name.toLowerCase());
        Player p = getPlayerExact(name);
        return p != null ? p : new Offline(known != null ? known : name, known != null);
    }
}
