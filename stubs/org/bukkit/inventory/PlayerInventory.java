// Stand-in for the Bukkit server API: what a player carries, and the item in its hand.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;

public class PlayerInventory {
	private final List<ItemStack> items = new ArrayList<>();
	private ItemStack itemInHand;

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack item) {
		itemInHand = item;
	}

	public boolean contains(Material type) {
		return itemInHand != null && itemInHand.getType() == type || items.stream().anyMatch(item -> item.getType() == type);
	}

	public void addItem(ItemStack... items) {
		// Items are only appended, not merged into stacks, unlike Bukkit.
		this.items.addAll(Arrays.asList(items));
	}

	public void clear() {
		items.clear();
		itemInHand = null;
	}

	@Override
	public String toString() {
		return "hand " + itemInHand + ", " + items;
	}
}
