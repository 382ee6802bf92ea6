// Stand-in for the Bukkit server API.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.*;
import java.util.logging.Logger;
import org.bukkit.*;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.*;

/**
 * reloadConfig sets no defaults from the bundled config.yml, and saveResource skips an existing
 * file without the warning Bukkit logs.
 */
public class JavaPlugin {
    private final Server server = Bukkit.getServer();
    private final String name = YamlConfiguration.loadConfiguration(new InputStreamReader(getResource("plugin.yml"))).getString("name", "");
    private final File folder = new File(server.getWorldContainer(), "plugins/" + name);
    private FileConfiguration config;

    public void onEnable() {}
    public void onDisable() {}
    public String getName() { return name; }
    public Server getServer() { return server; }
    public Logger getLogger() { return Logger.getLogger(name); }
    public File getDataFolder() { return folder; }
    public PluginCommand getCommand(String command) { return server.getPluginCommand(command); }
    public InputStream getResource(String file) { return getClass().getClassLoader().getResourceAsStream(file); }
    public void saveDefaultConfig() { saveResource("config.yml", false); }
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(folder, "config.yml")); }
    public FileConfiguration getConfig() { if (config == null) reloadConfig(); return config; }

    public void saveResource(String file, boolean replace) {
        Path target = folder.toPath().resolve(file);
        if (Files.exists(target) && !replace) return;
        try (InputStream in = getResource(file)) {
            Files.createDirectories(target.getParent());
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
