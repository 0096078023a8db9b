// Stand-in for the Bukkit server API: the four lines of a sign, written onto its block.
package org.bukkit.block;

public class Sign extends BlockState {
	private final Block block;

	Sign(Block block) {
		this.block = block;
	}

	public String[] getLines() {
		return block.world.getSignLines(block.x, block.y, block.z).clone();
	}

	public void setLine(int index, String line) {
		// Writes to the block at once, unlike Bukkit, where update() applies it.
		block.world.getSignLines(block.x, block.y, block.z)[index] = line;
	}
}
