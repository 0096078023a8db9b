// Stand-in for the Bukkit server API: a 16 by 16 column of a world.
package org.bukkit;

import org.bukkit.block.Block;

/**
 * A class here, where Bukkit's Chunk is an interface.
 */
public class Chunk {
	private final World world;
	private final int x, z;

	Chunk(World world, int x, int z) {
		this.world = world;
		this.x = x;
		this.z = z;
	}

	public Block getBlock(int x, int y, int z) {
		return world.getBlockAt(this.x * 16 + x, y, this.z * 16 + z);
	}
}
