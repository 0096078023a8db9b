/*
 * Drives DeathMod end to end: each test may write config lines, starts a server with the plug-in
 * in a fresh temporary folder through Console, then plays console lines such as join, damage,
 * wait, click, break and pickup, and checks the messages, logged lines, blocks and player state
 * that follow. The helpers share the console, mod and world fields that start sets, so start must
 * run before any other helper. Time moves only through "wait", which ticks the scheduler at 20
 * ticks a second, so a wait of 0.1 gives 2 ticks for scheduled tasks to run before the checks.
 */
package net.torvifen.minecraft.hapspring.death;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.torvifen.minecraft.hapspring.shared.GameUtil;
import net.torvifen.minecraft.hapspring.shared.WorldUtil;

import org.bukkit.ChatColor;
import org.bukkit.Console;
import org.bukkit.Difficulty;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job of DeathMod through the stand-in server's console lines, then the rules that the jobs rest on.
 */
public class DeathModTest {
	/**
	 * JUnit gives each test a new temporary root, so the config.yml and plug-in data of one test
	 * do not carry into the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Console console;
	DeathMod mod;
	World world;

	/** Writes these lines to the plug-in's config.yml, if any, and starts the server with DeathMod. */
	void start(String... config) throws IOException {
		// With no lines no config.yml is written, and DeathMod starts from its defaults.
		if (config.length > 0) {
			File file = new File(folder.getRoot(), "plugins/DeathMod/config.yml");
			// The plugins/DeathMod folder does not exist yet in a new root, and Files.write fails
			// when the parent folder is missing.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), Arrays.asList(config));
		}
		// Building the Console loads and enables the plug-in at once, so the config file must
		// already be on disk here.
		console = new Console(folder.getRoot());
		// The cast lets tests read and set DeathMod's fields directly, as several of them do.
		mod = (DeathMod) console.server.plugin;
		world = console.server.getWorld("world");
	}

	/** Runs the console lines and gives what the last one shows. */
	String run(String... lines) {
		// Output of every line but the last is dropped; with no lines the result is "".
		String shown = "";
		for (String line : lines) {
			shown = console.run(line);
		}
		return shown;
	}

	/**
	 * Gives null for a player who has quit or never joined, because Server.getPlayer only returns
	 * online players.
	 */
	Player player(String name) {
		return console.server.getPlayer(name);
	}

	/**
	 * A player with no messages yet makes get(-1) throw IndexOutOfBoundsException.
	 */
	String lastMessage(String name) {
		List<String> messages = player(name).messages;
		return messages.get(messages.size() - 1);
	}

	/**
	 * Both console messages and broadcasts go through Server.log, so this counts either kind whose
	 * text begins with start.
	 */
	long consoleLines(String start) {
		return console.server.console.stream().filter(line -> line.startsWith(start)).count();
	}

	/** The flowers in one chunk of the underworld */
	List<Block> flowers() {
		List<Block> flowers = new ArrayList<>();
		World underWorld = console.server.getWorld("underworld");
		// x and z from 96 to 111 make exactly one chunk, since 96 >> 4 and 111 >> 4 are both 6.
		for (int x = 96; x < 112; x++) {
			for (int y = 0; y < 128; y++) {
				for (int z = 96; z < 112; z++) {
					Material type = underWorld.getBlockAt(x, y, z).getType();
					if (type == Material.RED_ROSE || type == Material.YELLOW_FLOWER) {
						flowers.add(underWorld.getBlockAt(x, y, z));
					}
				}
			}
		}
		return flowers;
	}

	@Test
	public void enableFillsTheConfigAndMakesTheUnderworld() throws IOException {
		// Only deathTime is given, so enable must add the three other keys with their defaults, in
		// this order, and keep the 7.
		start("deathTime: 7");
		assertEquals(Arrays.asList("deathTime: 7", "underWorldFlowersFrequency: 2", "rebirthInvincibilityTime: 5", "pvpKillRevive: true"),
				Files.readAllLines(folder.getRoot().toPath().resolve("plugins/DeathMod/config.yml")));
		assertEquals(7, mod.deathTime);
		World underWorld = console.server.getWorld("underworld");
		assertEquals(World.Environment.NETHER, underWorld.getEnvironment());
		assertEquals(Difficulty.HARD, underWorld.getDifficulty());
		assertTrue(underWorld.getAllowMonsters());
		assertFalse(underWorld.getAllowAnimals());
		assertTrue(underWorld.getPVP());
		// The populator is expected to be the first one registered on the underworld.
		assertTrue(underWorld.getPopulators().get(0) instanceof UnderWorldPopulator);
		assertSame(underWorld, mod.deathCenter.getWorld());
	}

	@Test
	public void deathPutsUpAGraveAndSendsThePlayerToTheUnderworld() throws IOException {
		start("underWorldFlowersFrequency: 0");
		// 30 is more than the full health of 20 that other tests check, so this hit is fatal.
		run("join a", "damage a 30");
		// The grave is read before any wait, at a's death spot, the spawn 0 64 0 of "world", so it
		// must go up during the death itself.
		assertEquals("SIGN_POST [Here lies:, a, Offer flowers, for life]", run("block world 0 64 0"));
		// The move to the underworld happens in a scheduled task, so 2 ticks must pass before a's
		// new place is checked.
		run("wait 0.1");
		Player a = player("a");
		// "02:00" is the default deathTime of 120 seconds, the value that bad settings fall back
		// to.
		assertTrue(a.messages.contains("Time left until rebirth: 02:00"));
		assertTrue(lastMessage("a").startsWith(ChatColor.DARK_RED + "You died - "));
		assertEquals(1, consoleLines("Lightning strikes underworld"));
		Block feet = a.getLocation().getBlock();
		assertEquals("underworld", a.getWorld().getName());
		// The underworld is netherrack from y 0 to 31, so y 32 is the lowest air block with air
		// above and netherrack below.
		assertEquals(32, a.getLocation().getY(), 0);
		assertEquals(Material.AIR, feet.getType());
		assertEquals(Material.AIR, feet.getRelative(BlockFace.UP).getType());
		assertEquals(Material.NETHERRACK, feet.getRelative(BlockFace.DOWN).getType());
		assertEquals(1, a.getHealth());
		assertEquals(20, a.getFoodLevel());
		assertTrue(run("look a").endsWith("inventory hand STONE_PICKAXE x1, [NETHERRACK x32], labels []"));
		assertTrue(mod.getDeathStatus(a).isInvincible);
		// A death that no fatal hit came before also puts up a grave
		run("join b", "tp b world 4 64 4");
		console.server.getPluginManager().callEvent(new EntityDeathEvent(player("b")));
		assertTrue(run("block world 4 64 4").startsWith("SIGN_POST"));
	}

	@Test
	public void aFatalHitWhileDeadGivesANewSpotAndNoSecondGrave() throws IOException {
		start("underWorldFlowersFrequency: 0");
		run("join a", "damage a 30", "wait 3.2");
		Location first = player("a").getLocation();
		run("damage a 5", "wait 0.1");
		String message = lastMessage("a");
		// After a second death the message ends with any one of DEATH_AGAIN_MESSAGES, so the test
		// accepts each of them.
		assertTrue(Arrays.stream(PlayerDeathStatus.DEATH_AGAIN_MESSAGES).anyMatch(again -> message.equals(ChatColor.DARK_RED + "You died - " + again)));
		assertEquals(2, consoleLines("Lightning strikes underworld"));
		assertEquals("underworld", player("a").getWorld().getName());
		// The first underworld spot is left as air after the second death.
		assertEquals(Material.AIR, first.getBlock().getType());
		assertTrue(run("block world 0 64 0").startsWith("SIGN_POST"));
	}

	@Test
	public void theTimeRunsOutAndThePlayerComesBack() throws IOException {
		start("deathTime: 1", "rebirthInvincibilityTime: 1");
		run("join a", "join b", "tp b world 3 64 0");
		// b has a bed spawn and a has none, so after the time runs out b must return to the bed
		// and a to the world spawn.
		player("b").bedSpawn = new Location(world, 9, 64, 9);
		// 1.2 seconds is 24 ticks, past the 20 ticks of a deathTime of 1.
		run("damage a 30", "damage b 30", "wait 1.2");
		Player a = player("a");
		assertEquals("Time's up! Back to life!", lastMessage("a"));
		assertEquals("AIR", run("block world 0 64 0"));
		assertEquals(world.getSpawnLocation(), a.getLocation());
		assertEquals(new Location(world, 9, 64, 9), player("b").getLocation());
		assertEquals(20, a.getHealth());
		assertEquals(20, a.getFoodLevel());
		assertFalse(a.getInventory().contains(Material.STONE_PICKAXE));
		// The 1 second of rebirth invincibility has only just begun, so it still holds.
		assertTrue(mod.getDeathStatus(a).isInvincible);
	}

	@Test
	public void reviveBringsADeadPlayerToTheCaster() throws IOException {
		start();
		// Only a joins as an operator; the first revive targets b while b is still alive.
		run("join a op", "join b", "cmd a revive b");
		assertEquals("b" + ChatColor.WHITE + " isn't dead!", lastMessage("a"));
		// a stands at 7 64 7 first, so b landing at a's location shows the revive brings b to the
		// caster and not to a spawn.
		run("tp a world 7 64 7", "damage b 30", "wait 0.1", "cmd a revive b");
		assertEquals(1, consoleLines("b" + ChatColor.WHITE + " was op-revived by a"));
		assertEquals("b" + ChatColor.WHITE + " was op-revived by a", lastMessage("a"));
		assertEquals(player("a").getLocation(), player("b").getLocation());
		assertEquals(20, player("b").getHealth());
		assertEquals("AIR", run("block world 0 64 0"));
	}

	@Test
	public void reviveNeedsThePermissionAndAKnownPlayer() throws IOException {
		start();
		run("join c", "cmd c revive c");
		// c is not an operator, so c gets the command's usage.
		assertEquals("/revive [PLAYER_NAME]", lastMessage("c"));
		run("cmd console revive nobody", "cmd console revive");
		// The console has every permission, so both usage lines come from the unknown name and
		// from the missing name.
		assertEquals(2, consoleLines("Usage: /revive [PLAYER_NAME]"));
	}

	@Test
	public void flowersOfferedAtTheGraveBringItsOwnerBack() throws IOException {
		start();
		// b died at the spawn, so b's grave is at 0 64 0, and a clicks it holding a red rose.
		run("join a", "join b", "damage b 30", "wait 0.1", "click a 0 64 0 RED_ROSE");
		assertEquals("a" + ChatColor.WHITE + " brought you back!", lastMessage("b"));
		// The 0.5 offsets put b at the centre of the grave's block.
		assertEquals(new Location(world, 0.5, 64, 0.5), player("b").getLocation());
		assertEquals("AIR", run("block world 0 64 0"));
	}

	@Test
	public void anotherOfferingOrAnEmptyHandDoesNothing() throws IOException {
		start();
		// Netherrack is not accepted as an offering, and the second click has no item, as Console
		// passes null when no type is given.
		run("join a", "join b", "damage b 30", "wait 0.1", "click a 0 64 0 NETHERRACK", "click a 0 64 0");
		assertTrue(run("block world 0 64 0").startsWith("SIGN_POST"));
		assertEquals("underworld", player("b").getWorld().getName());
		assertTrue(mod.getDeathStatus(player("b")).isDead());
	}

	@Test
	public void aBrokenGraveGoes() throws IOException {
		start();
		// b and c die at 0 64 0 and 5 64 5, and a breaks b's grave with no wait.
		run("join a", "join b", "join c", "tp c world 5 64 5", "damage b 30", "damage c 30", "break a 0 64 0");
		assertEquals("AIR", run("block world 0 64 0"));
		assertEquals("b's" + ChatColor.WHITE + " soul cries in anguish!", lastMessage("a"));
		assertEquals("Your grave has been destroyed.", lastMessage("b"));
		// In the normal world every unset block is air, so the block under c's grave is made
		// netherrack to show that a physics event on firm ground keeps the grave, and then made
		// air again to show that the grave goes.
		run("fill world 5 63 5 5 63 5 NETHERRACK", "physics world 5 64 5");
		assertTrue(run("block world 5 64 5").startsWith("SIGN_POST"));
		run("fill world 5 63 5 5 63 5 AIR", "physics world 5 64 5");
		assertEquals("AIR", run("block world 5 64 5"));
		assertEquals("Your grave has been destroyed.", lastMessage("c"));
	}

	@Test
	public void underworldFlowersBringPlayersBack() throws IOException {
		// A frequency of 0 puts no flowers in the underworld, so the flowers here come only
		// through pickup.
		start("underWorldFlowersFrequency: 0");
		run("join a", "join b", "join c", "tp b world 3 64 0", "tp c world 6 64 0");
		// A yellow flower brings back only a, and b stays in the underworld.
		run("damage a 30", "damage b 30", "damage c 30", "wait 0.1", "pickup a YELLOW_FLOWER");
		assertTrue(player("a").messages.contains("The flower you found revializes you."));
		assertEquals(new Location(world, 0, 64, 0), player("a").getLocation());
		assertEquals("underworld", player("b").getWorld().getName());
		// A red rose is announced and brings back every dead player, each to the spot where that
		// player died.
		run("pickup b RED_ROSE");
		assertEquals(1, consoleLines("b" + ChatColor.WHITE + " found a Red Rose in the underworld!"));
		assertEquals(1, consoleLines("All the great mortals now walk again!"));
		assertEquals(new Location(world, 3, 64, 0), player("b").getLocation());
		assertEquals(new Location(world, 6, 64, 0), player("c").getLocation());
	}

	@Test
	public void newUnderworldChunksGetFlowersOnNetherrack() throws IOException {
		// The frequency is set very high so that one chunk holds many flowers.
		start("underWorldFlowersFrequency: 100000");
		List<Block> flowers = flowers();
		long roses = flowers.stream().filter(flower -> flower.getType() == Material.RED_ROSE).count();
		assertTrue(flowers.size() > 200);
		// Integer division sets the bounds: with 300 flowers, 300 / 20 = 15 and 300 / 5 = 60, so
		// roses must be from 16 to 59.
		assertTrue(roses > flowers.size() / 20 && roses < flowers.size() / 5);
		// Flowers stand on the netherrack's top, which ends below y 32, and not inside it
		assertTrue(flowers.stream().allMatch(flower -> flower.getLocation().getY() == 32));
	}

	@Test
	public void aKillInTheUnderworldRevivesTheKillerWhenPvpKillReviveIsOn() throws IOException {
		start("deathTime: 20");
		// A deathTime of 20 keeps both players dead through the 3.2 second wait; a joins with
		// spoutcraft so the notification at the end can be checked.
		run("join a spoutcraft", "join b", "tp b world 3 64 0", "damage a 30", "damage b 30", "wait 3.2");
		// With the field set to false, a's kill of b does not bring a back.
		mod.pvpKillRevive = false;
		run("damage b 5 a");
		assertEquals("underworld", player("a").getWorld().getName());
		assertFalse(player("a").messages.contains(ChatColor.DARK_GREEN + "You suck the life-force from your foe and go about your way."));
		mod.pvpKillRevive = true;
		int timeLeft = mod.getDeathStatus(player("a")).getTTLife();
		run("damage a 5 b");
		assertTrue(player("b").messages.contains(ChatColor.DARK_GREEN + "You suck the life-force from your foe and go about your way."));
		// b comes back at its own death spot 3 64 0.
		assertEquals(new Location(world, 3, 64, 0), player("b").getLocation());
		assertTrue(player("a").messages.contains(ChatColor.DARK_PURPLE + "Your foe has sapped your life-force."));
		assertTrue(player("a").messages.contains("(notification) Bad day: Better luck tomorrow?"));
		// a's time left must grow by more than 10 seconds over the value read before the kill.
		assertTrue(mod.getDeathStatus(player("a")).getTTLife() > timeLeft + 10);
	}

	@Test
	public void damageIsCancelledWhileInvincible() throws IOException {
		start("rebirthInvincibilityTime: 1");
		// The console revive starts 1 second of invincibility, so the fatal hit right after it is
		// cancelled and a stays at 20 health in "world".
		run("join a", "damage a 30", "wait 0.1", "cmd console revive a", "damage a 30");
		assertEquals("world", player("a").getWorld().getName());
		assertEquals(20, player("a").getHealth());
		// 1.1 seconds is 22 ticks, past the 20 ticks of invincibility, so the next hit of 5 takes
		// a from 20 to 15.
		run("wait 1.1", "damage a 5");
		assertEquals(15, player("a").getHealth());
	}

	@Test
	public void quitRemovesTheGraveAndJoinResumes() throws IOException {
		start();
		// Quitting while dead removes the grave.
		run("join a", "damage a 30", "wait 0.1", "quit a");
		assertEquals("AIR", run("block world 0 64 0"));
		// a rejoins still dead and is told the time left again.
		run("join a");
		assertTrue(lastMessage("a").startsWith("Time left until rebirth: "));
		// b was never killed, yet joining while standing in the underworld is enough for b to be
		// sent back to the spawn within 2 ticks.
		run("join b", "tp b underworld 0 40 0", "quit b", "join b", "wait 0.1");
		assertEquals("Time's up! Back to life!", lastMessage("b"));
		assertEquals(world.getSpawnLocation(), player("b").getLocation());
	}

	@Test
	public void disableRemovesTheGraves() throws IOException {
		start();
		run("join a", "damage a 30");
		// The server is disabled with no wait after the death, so the grave goes up during the
		// death and is removed by disable.
		console.server.disable();
		assertEquals("AIR", run("block world 0 64 0"));
	}

	@Test
	public void spoutCraftPlayersGetANotificationAndLabels() throws IOException {
		start("deathTime: 2", "rebirthInvincibilityTime: 0");
		run("join s spoutcraft", "damage s 30", "wait 0.3");
		Player s = player("s");
		assertTrue(s.messages.stream().anyMatch(message -> message.startsWith("(notification) You died: ")));
		assertFalse(s.messages.stream().anyMatch(message -> message.contains("You died -")));
		// After 0.3 seconds two visible labels read 00:03 and 00:02; each later wait of 1 second
		// lowers the last, until no label shows and s is back in "world".
		assertTrue(run("look s").endsWith("labels [00:03, 00:02]"));
		assertTrue(run("wait 1", "look s").endsWith(", 00:01]"));
		assertTrue(run("wait 1", "look s").endsWith("labels []"));
		assertEquals("world", s.getWorld().getName());
	}

	@Test
	public void badSettingsFallBack() throws IOException {
		// All three values are out of range, so each falls back and each logs one warning, three
		// in all.
		start("deathTime: 0", "underWorldFlowersFrequency: -3", "rebirthInvincibilityTime: -1");
		assertEquals(120, mod.deathTime);
		assertEquals(0, mod.underWorldFlowersFrequency);
		assertEquals(0, mod.rebirthInvincibilityTime);
		assertEquals(3, consoleLines("[DeathMod] WARNING: "));
		// The fallback frequency of 0 leaves the underworld chunk without flowers.
		assertTrue(flowers().isEmpty());
	}

	@Test
	public void timesAreFormattedAndTicksRounded() {
		// 125 seconds is 2 minutes 5 seconds; 3700 is 1 hour, 1 minute and 40 seconds; 90000 is
		// one day of 86400 plus 3600.
		assertEquals("02:05", GameUtil.getTimeFormatted(125));
		assertEquals("1:01:40", GameUtil.getTimeFormatted(3700));
		assertEquals("1 days 1:00:00", GameUtil.getTimeFormatted(90000));
		// 0.07 seconds is 1.4 ticks, rounded to 1, and 0.08 is 1.6 ticks, rounded to 2.
		assertEquals(1, GameUtil.secondsToTicks(0.07));
		assertEquals(2, GameUtil.secondsToTicks(0.08));
	}

	@Test
	public void aColumnWithoutSpaceHasNoLowestSpace() throws IOException {
		start();
		// Every block of this column in the normal world is air, so no block has a non-air block
		// under it and the result is null.
		assertNull(WorldUtil.getLowestSpace(new Location(world, 0, 0, 0), 10));
	}

	@Test
	public void theUnderworldSpotIsNotOnLava() throws IOException {
		start("underWorldFlowersFrequency: 0");
		// The centre is moved to the underworld origin so that the lava filled at y 31 lies under
		// the first space found there.
		mod.deathCenter = new Location(mod.underWorld, 0, 0, 0);
		run("fill underworld -1 31 -1 1 31 1 LAVA", "join a", "damage a 30", "wait 0.1");
		// At least two strikes are expected, and the player must end on netherrack, not on lava.
		assertTrue(consoleLines("Lightning strikes underworld") >= 2);
		assertEquals(Material.NETHERRACK, player("a").getLocation().getBlock().getRelative(BlockFace.DOWN).getType());
	}

	@Test
	public void penaltyTimeOnlyLengthensADeath() throws IOException {
		start();
		run("join a", "join b", "damage b 30", "wait 0.1");
		PlayerDeathStatus living = mod.getDeathStatus(player("a"));
		living.addPenaltyTime(30);
		// Penalty time given to a living player leaves its time to life at 0.
		assertEquals(0, living.getTTLife());
		PlayerDeathStatus dead = mod.getDeathStatus(player("b"));
		int timeLeft = dead.getTTLife();
		dead.addPenaltyTime(30);
		// 29 rather than 30 still passes if a second goes by between the two reads.
		assertTrue(dead.getTTLife() >= timeLeft + 29);
	}
}
