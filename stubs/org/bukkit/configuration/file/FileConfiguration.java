// Stand-in for the Bukkit server API: a plug-in's settings, read from and saved to YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> defaults;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public FileConfiguration(InputStream defaults, File file) {
		this.defaults = read(defaults);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				values.putAll(read(in));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	private static Map<String, Object> read(InputStream in) {
		Map<String, Object> map = new Yaml().load(in);
		return map == null ? new LinkedHashMap<>() : map;
	}

	public FileConfiguration options() {
		return this;
	}

	/** With true, each default that the values lack is added to them. */
	public void copyDefaults(boolean copy) {
		if (copy) {
			defaults.forEach(values::putIfAbsent);
		}
	}

	/**
	 * Paths are whole keys here, not dotted paths into nested sections as in Bukkit, and a value
	 * of the wrong type throws instead of giving the default.
	 */
	public int getInt(String path) {
		return ((Number) values.getOrDefault(path, defaults.getOrDefault(path, 0))).intValue();
	}

	public boolean getBoolean(String path) {
		return (Boolean) values.getOrDefault(path, defaults.getOrDefault(path, false));
	}

	public void save(File file) {
		try {
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), new Yaml().dumpAsMap(values));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
