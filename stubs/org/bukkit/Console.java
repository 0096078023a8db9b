// Stand-in for a Bukkit server's console: starts the stand-in server in the current folder, loads the plug-in,
// and does what the players and the admin do, one console line at a time, until "stop" or the end of input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.getspout.spoutapi.gui.GenericLabel;
import org.getspout.spoutapi.gui.Widget;
import org.getspout.spoutapi.player.SpoutPlayer;

public class Console implements CommandSender {
	public final Server server;

	public Console(File folder) {
		server = new Server(folder);
		server.load();
	}

	public static void main(String[] args) throws IOException {
		Console console = new Console(new File("."));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			try {
				String answer = console.run(line);
				if (!answer.isEmpty()) {
					System.out.println(answer);
				}
			} catch (RuntimeException e) {
				System.out.println("Can't do \"" + line + "\": " + e);
			}
		}
		console.server.disable();
	}

	public String getName() {
		return "CONSOLE";
	}

	public boolean hasPermission(String permission) {
		return true;
	}

	public void sendMessage(String message) {
		server.log(message);
	}

	/** Does one console line; gives what it shows, or "" when it only acts. */
	public String run(String line) {
		String[] a = line.trim().split("\\s+");
		PluginManager events = server.getPluginManager();
		switch (a[0]) {
			case "join" -> {
				Player player = server.players.computeIfAbsent(a[1],
						name -> new SpoutPlayer(server, name, server.getWorlds().get(0).getSpawnLocation()));
				List<String> flags = Arrays.asList(a);
				player.op = flags.contains("op");
				((SpoutPlayer) player).spoutCraft = flags.contains("spoutcraft");
				player.online = true;
				events.callEvent(new PlayerJoinEvent(player));
			}
			case "quit" -> {
				events.callEvent(new PlayerQuitEvent(player(a[1])));
				player(a[1]).online = false;
			}
			case "tp" -> player(a[1]).teleport(new Location(world(a[2]), number(a[3]), number(a[4]), number(a[5])),
					TeleportCause.PLUGIN);
			case "damage" -> damage(player(a[1]), Integer.parseInt(a[2]), a.length > 3 ? player(a[3]) : null);
			case "cmd" -> {
				CommandSender sender = a[1].equals("console") ? this : player(a[1]);
				String usage = server.usages.get(a[2]);
				if (usage == null) {
					return "Unknown command: " + a[2];
				}
				if (!server.plugin.onCommand(sender, new Command(), a[2], Arrays.copyOfRange(a, 3, a.length))) {
					sender.sendMessage(usage);
				}
			}
			case "click" -> {
				Player player = player(a[1]);
				ItemStack item = a.length > 5 ? new ItemStack(Material.valueOf(a[5]), 1) : null;
				events.callEvent(new PlayerInteractEvent(player, item, block(player.getWorld(), a, 2)));
			}
			case "break" -> {
				Player player = player(a[1]);
				BlockBreakEvent event = new BlockBreakEvent(block(player.getWorld(), a, 2), player);
				events.callEvent(event);
				if (!event.isCancelled()) {
					event.getBlock().setType(Material.AIR);
				}
			}
			case "physics" -> events.callEvent(new BlockPhysicsEvent(block(world(a[1]), a, 2)));
			case "pickup" -> {
				ItemStack item = new ItemStack(Material.valueOf(a[2]), 1);
				PlayerPickupItemEvent event = new PlayerPickupItemEvent(player(a[1]), new Item(item));
				events.callEvent(event);
				if (!event.isCancelled()) {
					event.getPlayer().getInventory().addItem(item);
				}
			}
			case "fill" -> {
				World world = world(a[1]);
				int[] c = Arrays.stream(a, 2, 8).mapToInt(Integer::parseInt).toArray();
				for (int x = Math.min(c[0], c[3]); x <= Math.max(c[0], c[3]); x++) {
					for (int y = Math.min(c[1], c[4]); y <= Math.max(c[1], c[4]); y++) {
						for (int z = Math.min(c[2], c[5]); z <= Math.max(c[2], c[5]); z++) {
							world.getBlockAt(x, y, z).setType(Material.valueOf(a[8]));
						}
					}
				}
			}
			case "wait" -> {
				long start = System.currentTimeMillis();
				for (long tick = 1; tick <= Math.round(number(a[1]) * 20); tick++) {
					try {
						Thread.sleep(Math.max(0, start + tick * 50 - System.currentTimeMillis()));
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
					server.getScheduler().tick();
				}
			}
			case "look" -> {
				SpoutPlayer player = (SpoutPlayer) player(a[1]);
				List<String> labels = new ArrayList<>();
				for (Widget widget : player.getMainScreen().getAttachedWidgets()) {
					if (widget.isVisible() && widget instanceof GenericLabel label) {
						labels.add(label.getText());
					}
				}
				return player.getName() + " at " + player.getLocation() + ", health " + player.getHealth()
						+ ", inventory " + player.getInventory() + ", labels " + labels;
			}
			case "block" -> {
				Block block = block(world(a[1]), a, 2);
				return block.getType() + (block.getState() instanceof Sign sign ? " " + Arrays.toString(sign.getLines()) : "");
			}
			default -> {
				return "Unknown line: " + line;
			}
		}
		return "";
	}

	/** A fatal hit kills: the death, then the respawn where the player died, then the move to its spawn. */
	private void damage(Player player, int amount, Player attacker) {
		PluginManager events = server.getPluginManager();
		EntityDamageEvent event = attacker == null ? new EntityDamageEvent(player, amount)
				: new EntityDamageByEntityEvent(attacker, player, amount);
		events.callEvent(event);
		if (event.isCancelled()) {
			return;
		}
		player.setHealth(player.getHealth() - event.getDamage());
		if (player.getHealth() > 0) {
			return;
		}
		events.callEvent(new EntityDeathEvent(player));
		// Unlike a Bukkit server, where the dead player stays on the death screen until the client
		// asks to respawn, the respawn here comes at once, and the player is then always moved to
		// the bed spawn or the first world's spawn, whatever the respawn event held.
		events.callEvent(new PlayerRespawnEvent(player));
		Location bed = player.getBedSpawnLocation();
		player.teleport(bed != null ? bed : server.getWorlds().get(0).getSpawnLocation(), TeleportCause.PLUGIN);
		player.setHealth(player.getMaxHealth());
	}

	private Player player(String name) {
		Player player = server.players.get(name);
		if (player == null) {
			throw new IllegalArgumentException("no player " + name);
		}
		return player;
	}

	private World world(String name) {
		World world = server.getWorld(name);
		if (world == null) {
			throw new IllegalArgumentException("no world " + name);
		}
		return world;
	}

	private static double number(String text) {
		return Double.parseDouble(text);
	}

	private static Block block(World world, String[] a, int from) {
		return world.getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
	}
}
