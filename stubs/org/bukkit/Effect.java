// Stand-in for the Bukkit server API: effects that a world can play.
package org.bukkit;

public enum Effect {
	/**
	 * Only SMOKE, unlike Bukkit's longer list.
	 */
	SMOKE
}
