// Stand-in for the Bukkit server API: a number of items of one type.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
	private final Material type;
	private final int amount;

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	/**
	 * The damage is dropped, unlike Bukkit, which keeps it.
	 */
	public ItemStack(Material type, int amount, short damage) {
		this(type, amount);
	}

	public Material getType() {
		return type;
	}

	@Override
	public String toString() {
		return type + " x" + amount;
	}
}
