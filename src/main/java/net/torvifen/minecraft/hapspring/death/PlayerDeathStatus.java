/*
 * Tracks one player's death cycle: a death time stamp, a sign-post grave, a timed return to life
 * and spells of invincibility, with optional Spout HUD labels for both countdowns. handleDeath
 * puts up a grave if the player died outside the underworld, calls addHooks, then schedules
 * JustAfterDeath to send the player near deathMod.deathCenter in the underworld. addHooks
 * schedules DeathTimeout, which calls bringBackToLife when the time runs out; a flower offered at
 * the grave takes the same path early. Scheduler task ids are kept in fields, with -1 for none, so
 * each task can be cancelled or replaced instead of duplicated.
 */
package net.torvifen.minecraft.hapspring.death;

import java.util.Random;
import java.util.logging.Logger;

import net.torvifen.minecraft.hapspring.shared.GameUtil;
import net.torvifen.minecraft.hapspring.shared.WorldUtil;

import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitScheduler;
import org.getspout.spoutapi.SpoutManager;
import org.getspout.spoutapi.gui.Color;
import org.getspout.spoutapi.gui.GenericLabel;
import org.getspout.spoutapi.gui.InGameHUD;
import org.getspout.spoutapi.gui.Widget;
import org.getspout.spoutapi.gui.WidgetAnchor;
import org.getspout.spoutapi.player.SpoutPlayer;

public class PlayerDeathStatus
{
    static Logger log;
    /**
     * Upper bound on the spot search in JustAfterDeath; once it is used up, the last spot tried is
     * used even if unsuitable.
     */
    public static final int SPACE_FIND_TRIES = 50;
    
    /**
     * Static, so shared by every instance; it is set when an instance first gets its player.
     */
    static boolean spoutIsEnabled = false;
    Player player;
    SpoutPlayer spoutPlayer;
    DeathMod deathMod;
    Random random = new Random();
    GenericLabel invincibleWidget = null;
    GenericLabel timeLeftWidget = null;
    
    public int deathDuration()
    {
	return deathMod.deathTime;
    }

    public PlayerDeathStatus(Player player, DeathMod deathMod)
    {
	this.log = deathMod.getLogger();
	this.deathMod = deathMod;
	resetPlayerInstance(player);
    }
	
    /**
     * The player must equal the one already held, as the assert states. The first call probes for
     * Spout; later calls fetch a fresh SpoutPlayer handle. Widgets are rebuilt only when the
     * handle is new or changed. A player without the SpoutCraft client gets null handle and
     * widgets, and the HUD code then falls back to chat messages.
     */
    public void resetPlayerInstance(Player player)
    {
	assert this.player == null || this.player.equals(player);
	SpoutPlayer oldSpout = spoutPlayer;
	if (this.player == null) // First time: check whether Spout is present
	{
	    this.player = player;
	    try
	    {
		// Touching SpoutManager.class makes the JVM load it, so a NoClassDefFoundError here means
		// Spout is not on the classpath.
		SpoutManager.class.getClassLoader();
		spoutIsEnabled = true;
	    }
	    catch (NoClassDefFoundError ex)
	    {
		spoutIsEnabled = false;
	    }
	}
	else // Refresh the Spout handle for the new player instance
	{
	    this.player = player;
	    if (spoutIsEnabled)
	    {
		spoutPlayer = SpoutManager.getPlayer(player);
	    }
	}
		
	// (Re)build the HUD widgets when the Spout player is new or changed
	if ((spoutIsEnabled && spoutPlayer == null) || oldSpout != spoutPlayer)
	{
	    if (spoutPlayer == null)
	    {
		spoutPlayer = SpoutManager.getPlayer(player);
	    }
	    if (!spoutPlayer.isSpoutCraftEnabled())
	    {
		spoutPlayer = null;
		invincibleWidget = null;
		timeLeftWidget = null;
	    }
	    else
	    {
		invincibleWidget = new GenericLabel();
		timeLeftWidget = new GenericLabel();
		invincibleWidget.setTextColor(new Color(158, 255, 255))
		    .setVisible(false);
		timeLeftWidget.setTextColor(new Color(255, 158, 158))
		    .setVisible(false);
		// Both labels hang off the bottom-right corner with negative offsets: time left sits 30
		// left and 10 up, and the invincibility label 20 up, one row above it.
		int width = 30;
		int height = 10;
		timeLeftWidget.setAnchor(WidgetAnchor.BOTTOM_RIGHT)
		    .setX(-width)
		    .setY(-height)
		    .setWidth(height)
		    .setHeight(height);
		invincibleWidget.setAnchor(WidgetAnchor.BOTTOM_RIGHT)
		    .setX(-width)
		    .setY(-height*2)
		    .setWidth(height)
		    .setHeight(height);
		InGameHUD hud = spoutPlayer.getMainScreen();
		hud.attachWidgets(deathMod, 
				  new Widget[]{invincibleWidget,
					       timeLeftWidget});
	    }
	}
    }
	
    long deathTime; // System.currentTimeMillis or 0L for living
    /**
     * Ids of pending scheduler tasks; -1 means none is pending.
     */
    int returnToLifeTaskId = -1;
    int updateRTLifeHUDTaskId = -1;
    int stopInvincibilityTaskId = -1;
    int updateInvincibilityHUDTaskId = -1;
    Location graveLocation;
    boolean trapDeath = false;
    boolean isInvincible = false;
	
    /**
     * Returns whole seconds until rebirth, using integer division. Example: duration 300, dead for
     * 61.9 s gives timeDead 61 and a result of 239. Once the time is spent this returns 0, so
     * isDead turns false even before DeathTimeout has run.
     */
    public int getTTLife()            
    {
	if (deathTime == 0L)
	{
	    return 0;
	}
	int timeDead = (int)((System.currentTimeMillis() - deathTime)/1000l);
	if (timeDead >= deathDuration())
	{
	    return 0;
	}
	return deathDuration() - timeDead;        
    }

    public boolean isDead()
    {
	return getTTLife() != 0;
    }

    /**
     * Replaces any existing grave and snaps the location to its block. If the placed block does
     * not read back as a Sign, the grave is treated as destroyed and the player is told.
     */
    public void putUpGrave(Location where)
    {
	if (graveLocation != null)
	{
	    removeGrave();
	}
	graveLocation = where.getBlock().getLocation();
	Location graveLocationBackup = graveLocation;
	graveLocation.getBlock().setType(Material.SIGN_POST);
	if (graveLocation == null)
	{
	    graveLocation = graveLocationBackup;
	}
	BlockState state = graveLocation.getBlock().getState();
	if (state instanceof Sign)
	{
	    Sign sign = (Sign)state;
	    sign.setLine(0, "Here lies:");
	    sign.setLine(1, player.getPlayerListName());
	    sign.setLine(2, "Offer flowers");
	    sign.setLine(3, "for life");
	}
	else
	{
	    graveLocation = null;
	    graveDestroyed(null);
	}
    }

    /**
     * Only a red rose or a yellow flower counts; anything else returns false and changes nothing.
     * On success the player is revived at the centre of the grave block.
     */
    public boolean takeGraveOffering(ItemStack itemStack, Player helperPlayer)
    {
	Material material = itemStack.getType();
	if (!material.equals(Material.RED_ROSE) &&
	    !material.equals(Material.YELLOW_FLOWER))
	{
	    return false;
	}
	bringBackToLife(graveLocation.add(0.5,0,0.5)); // Center on block
	player.sendMessage(helperPlayer.getDisplayName() +
			   ChatColor.WHITE + " brought you back!");
	return true;
    }

    public void graveDestroyed(Entity destroyer)
    {
	removeGrave();
	if (destroyer instanceof Player)
	{
	    ((Player)destroyer).sendMessage(player.getDisplayName() + "'s" +
					    ChatColor.WHITE + 
					    " soul cries in anguish!");
	}
	player.sendMessage("Your grave has been destroyed.");
    }

    public void removeGrave()
    {
	if (graveLocation == null)
	{
	    return;
	}
	graveLocation.getWorld().playEffect(graveLocation, Effect.SMOKE, 0);
	graveLocation.getBlock().setType(Material.AIR);
	graveLocation = null;
    }

    /**
     * Cancels the timeout and death HUD tasks and removes the grave first. The reset only goes
     * ahead when the player is in the underworld; otherwise it logs and returns with deathTime
     * unchanged. The target is the given location, else the bed spawn, else the main world spawn.
     * Invincibility and the teleport apply only to an online player.
     */
    public void bringBackToLife(Location location)
    {
	if (returnToLifeTaskId >= 0)
	{
	    deathMod.getServer().getScheduler().cancelTask(returnToLifeTaskId);
	    returnToLifeTaskId = -1;
	}
	if (updateRTLifeHUDTaskId >= 0)
	{
	    deathMod.getServer().getScheduler().cancelTask(updateRTLifeHUDTaskId);
	    updateRTLifeHUDTaskId = -1;
	}
	if (timeLeftWidget != null)
	{
	    timeLeftWidget.setVisible(false);
	}

	trapDeath = false;

	removeGrave();

	if (!player.getLocation().getWorld().equals(deathMod.underWorld))
	{
	    log.warning("Tried to bring a living player (" +
			player.getPlayerListName() +
			") back to life");
	    return;
	}

	player.getInventory().clear();
	player.setHealth(player.getMaxHealth());
	player.setFoodLevel(20);
	player.setSaturation(0.0f);
	player.setExhaustion(0.0f);
	player.setFireTicks(0);
	player.setLevel(0);
	player.setTotalExperience(0);
	if (player.isOnline())
	{
	    makeInvincible(deathMod.rebirthInvincibilityTime);
	    Location back = location;
	    if (back == null)
	    {
		back = player.getBedSpawnLocation();
		if (back == null)
		{
		    World mainWorld =
			WorldUtil.getMainWorld(deathMod.getServer());
		    back = mainWorld.getSpawnLocation();
		}
	    }
	    player.teleport(back, PlayerTeleportEvent.TeleportCause.PLUGIN);
	}
	// Clearing the stamp last makes getTTLife return 0 from now on.
	deathTime = 0L;
    }
	
    /**
     * Only a death while alive sets the stamp, so dying again in the underworld keeps the original
     * countdown.
     */
    public void markDeath(Location deathLocation)
    {
	if (!isDead())
	{
	    deathTime = System.currentTimeMillis();
	    putUpGrave(deathLocation);
	}
    }

    /**
     * Moving deathTime later lengthens the countdown: 30 seconds adds 30000 ms, so getTTLife grows
     * by 30. addHooks then reschedules DeathTimeout to the new remainder.
     */
    public void addPenaltyTime(int seconds)
    {
	if (deathTime == 0L)
	{
	    log.warning("Tried to penalize " + player.getPlayerListName() +
			"'s death time, but he's not dead.");
	    return;
	}
	deathTime += seconds * 1000;
	addHooks();
    }

    /**
     * wasDead is true when the player died inside the underworld; no new grave goes up then.
     */
    public void handleDeath()
    {
	Location oldLoc = player.getLocation();
	boolean wasDead = oldLoc.getWorld().equals(deathMod.underWorld);
	addHooks();
	if (!wasDead)
	{
	    putUpGrave(oldLoc);
	}
	deathMod.getServer().getScheduler()
	    .scheduleSyncDelayedTask(deathMod, new JustAfterDeath(wasDead));
    }
        
    class JustAfterDeath implements Runnable
    {
	boolean wasDead;
	JustAfterDeath(boolean wasDead)
	{
	    this.wasDead = wasDead;
	}
		
        public void run()
        {
	    // Refreshes the Spout handle and widgets before the notification below uses them.
	    resetPlayerInstance(player);
	    String title = "You died";
	    String message;
	    if (wasDead)
	    {
		message = DEATH_AGAIN_MESSAGES[random.nextInt(DEATH_AGAIN_MESSAGES.length)];
	    }
	    else
	    {
		message = DEATH_MESSAGES[random.nextInt(DEATH_MESSAGES.length)];
	    }
	    if (spoutPlayer != null)
	    {
		spoutPlayer.sendNotification(title,
					     message,
					     Material.BLAZE_POWDER);
	    }
	    else
	    {
		player.sendMessage(ChatColor.DARK_RED + title + " - " +
				   message);
	    }
	    Location spot = null;
	    int tries = 0;
	    boolean spotIsSuitable = false;
	    // Each try asks for the lowest space near deathCenter, falling back to y 10, and calls
	    // moveDeathSpawnLocation whether or not the spot is kept. A spot passes when it and the
	    // block above are air and none of the block below or the four side neighbours is lava.
	    while (!spotIsSuitable && tries < SPACE_FIND_TRIES)
	    {
		tries++;
		spot = WorldUtil.getLowestSpace(deathMod.deathCenter, 10);
		if (spot == null)
		{
		    spot = deathMod.deathCenter.clone();
		    spot.setY(10);
		}
		deathMod.moveDeathSpawnLocation();

		// strikeLightningEffect is visual only and deals no damage; failed tries strike too.
		deathMod.underWorld.strikeLightningEffect(spot);

		spotIsSuitable = true;
		if (!spot.getBlock().getType().equals(Material.AIR) ||
		    !spot.getBlock().getRelative(BlockFace.UP).
		    getType().equals(Material.AIR))
		{
		    spotIsSuitable = false;
		    continue;
		}
	
		// Don't spawn on lava
		Block[] cantBeLava =
		    {
			spot.getBlock().getRelative(BlockFace.DOWN),
			spot.getBlock().getRelative(BlockFace.NORTH),
			spot.getBlock().getRelative(BlockFace.EAST),
			spot.getBlock().getRelative(BlockFace.SOUTH),
			spot.getBlock().getRelative(BlockFace.WEST)
		    };
		for (Block block : cantBeLava)
		{
		    if (block.getType().equals(Material.LAVA) ||
			block.getType().equals(Material.STATIONARY_LAVA) )
		    {
			spotIsSuitable = false;
			break;
		    }
		}
	    }
	    player.teleport(spot, PlayerTeleportEvent.TeleportCause.PLUGIN);
	    // Arrival state: temporary invincibility, health 1, full food, no fire.
	    makeInvincible(DeathMod.UNDERWORLD_SAFETIME_SEC);
	    player.setHealth(1);
	    player.setExp(0.0f);
	    player.setFoodLevel(20);
	    player.setSaturation(0.0f);
	    player.setFireTicks(0);

	    // The pickaxe goes into the hand slot only if none is anywhere in the inventory; the 32
	    // netherrack follow the same check.
	    if (!player.getInventory().contains(Material.STONE_PICKAXE))
	    {
		player.setItemInHand(new ItemStack(Material.STONE_PICKAXE, 1, (short)0));
	    }

	    if (!player.getInventory().contains(Material.NETHERRACK))
	    {
		player.getInventory()
		    .addItem(new ItemStack(Material.NETHERRACK,32));
	    }
        }

    }
	
    /**
     * One entry is picked at random on a death outside the underworld.
     */
    public static final String[] DEATH_MESSAGES =
    {"Body must regenerate.",
     "And went down. Sorry.",
     "Now you get to wait.",
     "I will miss you.",
     "The fire is better here",
     "It's kinda like a breather",
     "WHHHHHHHHHHHHHHHY?",
     "Silence! I kill you!",
     "You almost had it too.",
     "Osnap! NONONONO!!",
     "Better go get lunch",
     "That too bad",
     "Build a lava fountain",
     "Like a doornail"
};
    
    /**
     * Picked on a death inside the underworld; repeated entries are more likely to be drawn.
     */
    public static final String[] DEATH_AGAIN_MESSAGES =
    {"Again.",
     "Again.",
     "Again!",
     "Yet again",
     "Another time",
     "And still aren't back",
     "You doing this for fun?",
     "Ur bdy wshs u2 stp dyng",
     "Are you Prometheus?",
     "How does it feel?",
     "**KABOOM**",
     "Die again. I dare you.",
     "Rolled natural 1 again",
     "That was not a cookie.",
     "\"Oh poop.\"",
     "You don't have to die",
     "Don't get dead",
     "That means health <= 0",
     "Pastime of yours?",
     "Jump away farther",
     "lmgtfy.com/?q=dead",
     "bit.ly/zKHQIk"};
    /**
     * Start time and length of the current invincibility, read by UpdateInvincibleHUD.
     */
    long invincibleStartTime = 0;
    long totalInvincibleTime;

    /**
     * Sets the damage immunity and replaces any pending end task, so the latest call decides when
     * invincibility ends. The seconds are cast to a whole number for the HUD, so 2.5 shows as 2.
     * The HUD task starts only if it is not already running.
     */
    public void makeInvincible(double seconds)
    {
	int ticks = GameUtil.secondsToTicks(seconds);
	player.setNoDamageTicks(ticks);
	isInvincible = true;
	BukkitScheduler scheduler = deathMod.getServer().getScheduler();
	if (stopInvincibilityTaskId >= 0)
	{
	    scheduler.cancelTask(stopInvincibilityTaskId);
	}
	stopInvincibilityTaskId = 
	    scheduler.scheduleSyncDelayedTask(deathMod,
					      new EndOfInvincible(),
					      ticks);
	invincibleStartTime = System.currentTimeMillis();
	totalInvincibleTime = (long)seconds;

	if (invincibleWidget != null)
	{
	    invincibleWidget.setVisible(true);
	}
	
	if (updateInvincibilityHUDTaskId < 0)
	{
	    updateInvincibilityHUDTaskId = 
		scheduler.scheduleSyncRepeatingTask(deathMod, 
						    new UpdateInvincibleHUD(),
						    0,
						    GameUtil.
						    secondsToTicks(0.3));
	}
    }

    /**
     * Shows total minus whole seconds elapsed: total 10 with 3.4 s gone gives 3 elapsed and 7
     * shown.
     */
    class UpdateInvincibleHUD implements Runnable
    {
        public void run()
        {
	    if (spoutPlayer == null)
	    {
		return;
	    }
	    resetPlayerInstance(player);
	    long timeLeft = totalInvincibleTime - 
		(System.currentTimeMillis()-invincibleStartTime)/1000;
	    invincibleWidget.setText(GameUtil.getTimeFormatted(timeLeft));
        }
    }

    /**
     * Stops the HUD task and resets both ids so the next makeInvincible starts a fresh HUD task.
     */
    class EndOfInvincible implements Runnable
    {
        public void run()
        {
	    deathMod.getServer().getScheduler()
		.cancelTask(updateInvincibilityHUDTaskId);
	    stopInvincibilityTaskId = -1;
	    updateInvincibilityHUDTaskId = -1;
	    isInvincible = false;

	    if (invincibleWidget != null)
	    {
		invincibleWidget.setVisible(false);
	    }
        }
    }
    
    /**
     * Same countdown arithmetic as the invincibility label, measured from deathTime.
     */
    class UpdateDeathHUD implements Runnable
    {
        public void run()
        {
	    if (spoutPlayer == null)
	    {
		return;
	    }
	    resetPlayerInstance(player);
	    long timeLeft = deathDuration() - 
		(System.currentTimeMillis()-deathTime)/1000;
	    timeLeftWidget.setText(GameUtil.getTimeFormatted(timeLeft));
        }
    }

    /**
     * Clears its own id before bringBackToLife, so that method does not try to cancel the task
     * that is already running.
     */
    class DeathTimeout implements Runnable
    {
        public void run()
        {
	    resetPlayerInstance(player);
	    returnToLifeTaskId = -1;
	    player.sendMessage("Time's up! Back to life!");
	    bringBackToLife(null);
        }
    }
    
    /**
     * Without a Spout label the remaining time is sent once as chat; with one, the label is shown
     * and UpdateDeathHUD keeps its text current.
     */
    public void informPlayerOfTTLife()
    {
	if (timeLeftWidget == null)
	{
	    player.sendMessage("Time left until rebirth: " +
			       GameUtil.getTimeFormatted(getTTLife()));
	}
	else
	{
	    timeLeftWidget.setVisible(true);
	}
    }

    /**
     * Does nothing unless the player is dead. The timeout fires one tick past the remaining time,
     * by which point getTTLife has reached 0. The death HUD task starts only if it is not already
     * running.
     */
    public void addHooks()
    {
	BukkitScheduler scheduler = deathMod.getServer().getScheduler();
	if (isDead())
	{
	    if (returnToLifeTaskId >= 0)
	    {
		scheduler.cancelTask(returnToLifeTaskId);
	    }
	    returnToLifeTaskId = 
		scheduler.scheduleSyncDelayedTask(deathMod,
						  new DeathTimeout(),
						  GameUtil.secondsToTicks(getTTLife())+1);
	    if (updateRTLifeHUDTaskId < 0)
	    {
		updateRTLifeHUDTaskId = 
		    scheduler.scheduleSyncRepeatingTask(deathMod, 
							new UpdateDeathHUD(),
							0,
							GameUtil.
							secondsToTicks(0.2));
	    }
	    
	    informPlayerOfTTLife();
	    trapDeath = true;
	}
    }
}
