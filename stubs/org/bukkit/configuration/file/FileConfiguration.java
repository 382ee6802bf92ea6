// Stand-in for the Bukkit server API.
package org.bukkit.configuration.file;

public class FileConfiguration extends org.bukkit.configuration.ConfigurationSection {
    FileConfiguration(java.util.Map<?, ?> map) { super(map); }
}
