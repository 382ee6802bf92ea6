// Stand-in for the Bukkit server API.
package org.bukkit.configuration;

import java.util.*;

/**
 * getKeys ignores deep and lists top-level keys only; get returns nested maps raw, not as
 * sections.
 */
public class ConfigurationSection {
    private final Map<?, ?> map;

    public ConfigurationSection(Map<?, ?> map) { this.map = map; }

    public Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) value = value instanceof Map<?, ?> m ? m.get(key) : null;
        return value;
    }

    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet().stream().map(String::valueOf).toList()); }
    public String getString(String path, String def) { return Objects.toString(get(path), def); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof Map<?, ?> m ? new ConfigurationSection(m) : null; }
}
