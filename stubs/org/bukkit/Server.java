// Stand-in for the Bukkit server API: the worlds, the players, and the plug-in that it loads from plugin.yml.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	/** The running server, where new worlds are made */
	static Server current;
	/** Every line that the server printed */
	public final List<String> console = new ArrayList<>();
	public JavaPlugin plugin;
	/** Every player that ever joined, by name */
	final Map<String, Player> players = new LinkedHashMap<>();
	/** The usage of each command in plugin.yml */
	final Map<String, String> usages = new HashMap<>();
	private final List<World> worlds = new ArrayList<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final File folder;

	public Server(File folder) {
		this.folder = folder;
		current = this;
		createWorld("world", World.Environment.NORMAL);
	}

	/** Creates the plug-in that plugin.yml names and enables it. */
	@SuppressWarnings("unchecked")
	public void load() {
		try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
			Map<String, Object> description = new Yaml().load(in);
			String name = (String) description.get("name");
			plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
			((Map<String, Map<String, String>>) description.get("commands")).forEach((label, command) -> usages.put(label, command.get("usage")));
			plugin.initialize(this, name, new File(folder, "plugins/" + name));
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException("Can't load the plug-in", e);
		}
		plugin.onEnable();
	}

	public void disable() {
		plugin.onDisable();
	}

	public void log(String line) {
		System.out.println(line);
		console.add(line);
	}

	public List<World> getWorlds() {
		return worlds;
	}

	public World getWorld(String name) {
		return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
	}

	World createWorld(String name, World.Environment environment) {
		World world = getWorld(name);
		if (world == null) {
			world = new World(this, name, environment);
			worlds.add(world);
		}
		return world;
	}

	/** The online player of that name, or null */
	public Player getPlayer(String name) {
		// Exact name only; Bukkit also matches the start of a name, ignoring case.
		Player player = players.get(name);
		return player != null && player.isOnline() ? player : null;
	}

	public void broadcastMessage(String message) {
		log(message);
		for (Player player : players.values()) {
			if (player.isOnline()) {
				player.sendMessage(message);
			}
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}
