// Stand-in for the Bukkit server API: a player, one object per name for the whole run.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player implements Entity, CommandSender {
	/** Every message that the player was told */
	public final List<String> messages = new ArrayList<>();
	public boolean online, op;
	public Location bedSpawn;
	private final Server server;
	private final String name;
	private final PlayerInventory inventory = new PlayerInventory();
	private Location location;
	private int health = 20, foodLevel = 20, fireTicks, level, totalExperience, noDamageTicks;
	private float saturation, exhaustion, exp;

	public Player(Server server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public String getPlayerListName() {
		return name;
	}

	public void sendMessage(String message) {
		messages.add(message);
		server.log("[" + name + "] " + message);
	}

	/**
	 * Any permission is granted exactly when the player is op, unlike Bukkit, which checks the
	 * named permission.
	 */
	public boolean hasPermission(String permission) {
		return op;
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isDead() {
		return health <= 0;
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	/**
	 * The cause is ignored and no teleport event is fired, unlike Bukkit.
	 */
	public void teleport(Location location, TeleportCause cause) {
		this.location = location.clone();
	}

	public Location getBedSpawnLocation() {
		return bedSpawn;
	}

	public int getHealth() {
		return health;
	}

	public int getMaxHealth() {
		return 20;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public int getFoodLevel() {
		return foodLevel;
	}

	public void setFoodLevel(int foodLevel) {
		this.foodLevel = foodLevel;
	}

	public void setSaturation(float saturation) {
		this.saturation = saturation;
	}

	public void setExhaustion(float exhaustion) {
		this.exhaustion = exhaustion;
	}

	public void setFireTicks(int fireTicks) {
		this.fireTicks = fireTicks;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setTotalExperience(int totalExperience) {
		this.totalExperience = totalExperience;
	}

	public void setExp(float exp) {
		this.exp = exp;
	}

	public void setNoDamageTicks(int noDamageTicks) {
		this.noDamageTicks = noDamageTicks;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public void setItemInHand(ItemStack item) {
		inventory.setItemInHand(item);
	}
}
