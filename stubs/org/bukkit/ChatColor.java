// Stand-in for the Bukkit server API: chat colours, whose text is the colour code.
package org.bukkit;

public enum ChatColor {
	/**
	 * Only four colours, unlike Bukkit's full set.
	 */
	DARK_GREEN('2'), DARK_RED('4'), DARK_PURPLE('5'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
