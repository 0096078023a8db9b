// Stand-in for the Bukkit server API: gets a world of the running server by name, creating it if it is new.
package org.bukkit;

public class WorldCreator {
	private final String name;
	private World.Environment environment = World.Environment.NORMAL;

	public WorldCreator(String name) {
		this.name = name;
	}

	public WorldCreator environment(World.Environment environment) {
		this.environment = environment;
		return this;
	}

	public World createWorld() {
		return Server.current.createWorld(name, environment);
	}
}
