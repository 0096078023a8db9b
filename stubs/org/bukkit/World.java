// Stand-in for the Bukkit server API: a world of blocks, heights 0 to 127, made a chunk at a time on first access.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.generator.BlockPopulator;

public class World {
	public enum Environment {
		NORMAL, NETHER
	}

	private final Server server;
	private final String name;
	private final Environment environment;
	private final List<BlockPopulator> populators = new ArrayList<>();
	private final Set<List<Integer>> chunks = new HashSet<>();
	private final Map<List<Integer>, Material> blocks = new HashMap<>();
	private final Map<List<Integer>, String[]> signs = new HashMap<>();
	private Difficulty difficulty;
	private boolean allowMonsters, allowAnimals, pvp;

	World(Server server, String name, Environment environment) {
		this.server = server;
		this.name = name;
		this.environment = environment;
	}

	public String getName() {
		return name;
	}

	public Environment getEnvironment() {
		return environment;
	}

	/** A nether is netherrack below y 32, so its spawn stands on it. */
	public Location getSpawnLocation() {
		// The spawn here is fixed, unlike Bukkit, where it is the world's stored spawn point,
		// which setSpawnLocation can change.
		return new Location(this, 0, environment == Environment.NETHER ? 32 : 64, 0);
	}

	public List<BlockPopulator> getPopulators() {
		return populators;
	}

	public Difficulty getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(Difficulty difficulty) {
		this.difficulty = difficulty;
	}

	public boolean getAllowMonsters() {
		return allowMonsters;
	}

	public boolean getAllowAnimals() {
		return allowAnimals;
	}

	public void setSpawnFlags(boolean allowMonsters, boolean allowAnimals) {
		this.allowMonsters = allowMonsters;
		this.allowAnimals = allowAnimals;
	}

	public boolean getPVP() {
		return pvp;
	}

	public void setPVP(boolean pvp) {
		this.pvp = pvp;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Material getType(int x, int y, int z) {
		Material type = blocks.get(at(x, y, z));
		if (type != null) {
			return type;
		}
		return environment == Environment.NETHER && y >= 0 && y < 32 ? Material.NETHERRACK : Material.AIR;
	}

	public void setType(int x, int y, int z, Material type) {
		List<Integer> at = at(x, y, z);
		if (y >= 0 && y < 128) {
			blocks.put(at, type);
		}
		signs.remove(at);
	}

	public String[] getSignLines(int x, int y, int z) {
		return signs.computeIfAbsent(at(x, y, z), at -> new String[] {"", "", "", ""});
	}

	public void strikeLightningEffect(Location location) {
		// This only logs a line, which the tests count, where Bukkit shows players a lightning
		// flash and returns the strike.
		server.log("Lightning strikes " + location);
	}

	public void playEffect(Location location, Effect effect, int data) {
		server.log(effect + " at " + location);
	}

	/** The key of a block; its chunk is made, and populated, the first time. */
	private List<Integer> at(int x, int y, int z) {
		if (chunks.add(List.of(x >> 4, z >> 4))) {
			for (BlockPopulator populator : populators) {
				populator.populate(this, new Random(), new Chunk(this, x >> 4, z >> 4));
			}
		}
		return List.of(x, y, z);
	}
}
