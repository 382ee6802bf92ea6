// Stand-in for the Bukkit server API.
package org.bukkit.configuration.file;

import java.io.*;
import java.util.Map;

/**
 * A read failure throws UncheckedIOException here; Bukkit logs it and returns an empty
 * configuration.
 */
public class YamlConfiguration extends FileConfiguration {
    YamlConfiguration(Object yaml) { super(yaml instanceof Map<?, ?> m ? m : Map.of()); }

    public static YamlConfiguration loadConfiguration(Reader reader) { return new YamlConfiguration(new org.yaml.snakeyaml.Yaml().load(reader)); }

    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) return new YamlConfiguration(null);
        try (Reader reader = new FileReader(file, java.nio.charset.StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
