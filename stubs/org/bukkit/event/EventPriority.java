// Stand-in for the Bukkit server API: the order in which handlers run, first to last.
package org.bukkit.event;

public enum EventPriority {
	/**
	 * Bukkit also has LOWEST, which runs before LOW.
	 */
	LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
