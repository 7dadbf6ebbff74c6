// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * A YAML file's top-level keys, with an optional configuration of defaults behind them. A key of
 * the wrong kind reads as the getter's default; getters given a default ignore the defaults.
 */
public class FileConfiguration {
    private final Map<String, Object> values = new HashMap<>();
    private FileConfiguration defaults;

    public static FileConfiguration load(File file) throws IOException {
        FileConfiguration config = new FileConfiguration();
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                config.load(reader);
            }
        }
        return config;
    }

    public void load(Reader reader) {
        Map<String, Object> read = new Yaml().load(reader);
        if (read != null) {
            values.putAll(read);
        }
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    /** Whether the key is set here or, unless ignoreDefault, in the defaults. */
    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? values.get(path) : get(path)) != null;
    }

    public boolean contains(String path) {
        return contains(path, false);
    }

    /**
     * The path is one literal key; Bukkit splits it at dots into nested sections, so "a.b" finds
     * nothing here when the file nests b under a.
     */
    public Object get(String path) {
        Object value = values.get(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public int getInt(String path, int def) {
        return values.get(path) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean bool ? bool : def;
    }
}
