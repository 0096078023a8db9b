// Stand-in for the Bukkit server API: block and item types.
package org.bukkit;

public enum Material {
	/**
	 * Only these types, unlike Bukkit's full list.
	 */
	AIR, NETHERRACK, LAVA, STATIONARY_LAVA, SIGN_POST, YELLOW_FLOWER, RED_ROSE, STONE_PICKAXE, BLAZE_POWDER, BRICK_STAIRS, WATCH;

	public boolean isSolid() {
		return this == NETHERRACK || this == BRICK_STAIRS;
	}
}
