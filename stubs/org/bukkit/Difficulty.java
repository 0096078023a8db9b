// Stand-in for the Bukkit server API: how hard a world is.
package org.bukkit;

public enum Difficulty {
	/**
	 * Only HARD; Bukkit also has PEACEFUL, EASY and NORMAL.
	 */
	HARD
}
