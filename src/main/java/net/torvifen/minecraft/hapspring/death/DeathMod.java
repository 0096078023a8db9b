package net.torvifen.minecraft.hapspring.death;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Difficulty;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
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
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin that adds denizens, and death/resurrection to minecraft.
 */
public class DeathMod extends JavaPlugin implements Listener {
	/** Logger to use for outputing diagnostic messages */
	static Logger log;
	/** Default death/underworld world */
	World underWorld;
	/** 
	 * Approximate location where generated players are located.  Since graves are generated after death, and 
	 * players respawn immediately, we have to respawn players somewhere, and hide the fact that they already have a grave.
	 * This is used as a respawn point for players.  Each grave death, it is shifted around so all new spawns don't collide.
	 */
	Location deathCenter;
	/** Random source for spawn positions */
	Random positionRandom = new Random();
	/** 
	 * == This is where all player state is stored.  This is the meat and potatoes of the plugin ==
	 * <br>
	 * The keys are player instances.  This variable is used as a cache
	 * for looking up the current player instance's status.
	 */
	Map<Player,PlayerDeathStatus> deathStatuses = new HashMap<Player,PlayerDeathStatus>();
	
	/** Time a player takes to respawn in the underworld.  This is used to make it harder, and keep players from walking to another grave.  Measured in seconds */
	public final static double UNDERWORLD_SAFETIME_SEC = 3;
	/** Starting location variance.  When a player is created, they are moved to a random position given by this variance */
	public final static int SPAWN_START_VARIANCE = 100;
	/** Maximum "move" distance when a new grave spawnpoint is calculated */
	public final static int SPAWN_MOVE_DISTANCE = 15;
	/** Bias for grave spawn, added to the x movement */
	public final static int SPAWN_MOVE_BIAS = 5;
	/**
	 * Set up the plugin instance
	 */
	public void onEnable() {
		log = this.getLogger();
		readConfig();
		// This must run after readConfig, because the populator is built with
		// underWorldFlowersFrequency.
		setupUnderWorld();
		//Set up callbacks
		PluginManager pm = this.getServer().getPluginManager();
		// Listeners are registered before deathCenter is set below, so any event fired in between
		// would see a null deathCenter.
		pm.registerEvents(this, this);
	
		//Set up default location
		deathCenter = new Location(underWorld, 
				positionRandom.nextInt(2*SPAWN_START_VARIANCE)-SPAWN_START_VARIANCE + underWorld.getSpawnLocation().getX(), 0, 
				positionRandom.nextInt(2*SPAWN_START_VARIANCE)-SPAWN_START_VARIANCE + underWorld.getSpawnLocation().getZ(),
				(float)(positionRandom.nextDouble()*360),0);
	}
	/** Number of seconds a grave stays alive for before the player it tracks is purged */
	public int deathTime;
	/** Frequency of the flowers in the underworld (0-INF) */
	public int underWorldFlowersFrequency;
	/** Invulnerability sec for respawned players */
	public int rebirthInvincibilityTime;
	/** Can people kill each other into the underworld */
	public boolean pvpKillRevive;
	/** 
	 * Read in the configuration file.  Validate entries and raise sane warnings if something isn't correct.
	 */
	protected void readConfig() {
		//Populate the config file with defaults if they aren't there
		this.getConfig().options().copyDefaults(true);
		// Saving after copyDefaults writes any missing keys to the file, so the reads below always
		// find a value.
		this.saveConfig();
		//Pointers to config
		deathTime = this.getConfig().getInt("deathTime");
		// Zero and negative values fall back to 120 seconds. The other settings accept zero and
		// only clamp negatives, which turns the feature off.
		if (deathTime<=0) {log.warning("deathTime is invalid - using 120 sec"); deathTime=120;}
		underWorldFlowersFrequency = this.getConfig().getInt("underWorldFlowersFrequency");
		if (underWorldFlowersFrequency<0) {log.warning("underWorldFlowersFrequency is invalid - disabling flowers"); underWorldFlowersFrequency=0;}
		rebirthInvincibilityTime = this.getConfig().getInt("rebirthInvincibilityTime");
		if (rebirthInvincibilityTime<0) {log.warning("rebirthInvincibilityTime is invalid - disabling invincibility"); rebirthInvincibilityTime=0;}
		pvpKillRevive = this.getConfig().getBoolean("pvpKillRevive");
	}
	/**
	 * Fetch the a player's death status or create a new one if a player's status is unknown.  This method is also used to ensure that a player is mapped correctly.
	 * @param player
	 * @return Current data for the requested player, or new player data if no data currently exists 
	 */
	public PlayerDeathStatus getDeathStatus(Player player) {
		// Keys are Player instances, so a rejoining player may miss the map and get a fresh status
		// with no grave or death state.
		PlayerDeathStatus status = deathStatuses.get(player); 
		if(status==null) {
			status = new PlayerDeathStatus(player, this);
			deathStatuses.put(player,status);
		} else {
			// On a hit, the stored status is re-pointed at the Player instance passed in, which
			// keeps it in step with that instance.
			status.resetPlayerInstance(player);
		}
		return status;
	}
	
	/**
	 * Create the world used as an underworld.  If the world doesn't exist, this method creates it.
	 */
	protected void setupUnderWorld() {
		WorldCreator wc = new WorldCreator("underworld");
		wc.environment(World.Environment.NETHER);
		underWorld = wc.createWorld();
		// The populator only affects chunks generated after it is added; chunks that already exist
		// keep no flowers.
		underWorld.getPopulators().add(new UnderWorldPopulator(underWorldFlowersFrequency));
		underWorld.setDifficulty(Difficulty.HARD);
		// The flags are (monsters, animals), so the underworld spawns hostile mobs but no animals.
		underWorld.setSpawnFlags(true, false);
		underWorld.setPVP(true);
	}

	/**
	 * Shutdown the plugin.  Used to destroy all graves.
	 */
	public void onDisable() {
		// Graves are removed before the map is cleared, since getGrave only finds graves through
		// this map.
		for (PlayerDeathStatus s : deathStatuses.values()) {
			s.removeGrave();
		}
		deathStatuses.clear();
	}
	/**
	 * Handle plugin specific commands (such as /revive)
	 */
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		Player player = (sender instanceof Player) ? (Player) sender : null;
		int argpos = 0;
		// An argument always replaces the sender as target; an unknown name gives null and leads
		// to the usage message.
		if (args.length>argpos)
			player = this.getServer().getPlayer(args[argpos++]);
		//Bring back from the dead.  It the a player is given, their status is modified, otherwise it revives the sender
		if (label.equals("revive") && sender.hasPermission("revive")) {
			//Report bad arguments
			if (player == null) {
				sender.sendMessage("Usage: /revive [PLAYER_NAME]");
				return true;
			}
			//If the target isn't the sender, "magically" move the player to restore their lives from the grave.  If a player will be destroyed when they cast this, this could be OP
			Location loc = null;
			// A loc of null means the revived player keeps their own grave position; when another
			// player is the target, they are moved to the caster.
			if (sender instanceof Player && !player.equals(sender))
				loc = ((Player) sender).getLocation();
			if (getDeathStatus(player).isDead()) {
				getDeathStatus(player).bringBackToLife(loc);
				this.getServer().broadcastMessage(player.getDisplayName() + ChatColor.WHITE + " was op-revived by " + sender.getName());
			} else {
				sender.sendMessage(player.getDisplayName() + ChatColor.WHITE + " isn't dead!");
			}
			return true;
		}
		return false;
	}
	
	void moveDeathSpawnLocation() {
		//Move the death point
		deathCenter = deathCenter.add(
				positionRandom.nextInt(2*SPAWN_MOVE_DISTANCE)-SPAWN_MOVE_DISTANCE+SPAWN_MOVE_BIAS, 0, 
				positionRandom.nextInt(2*SPAWN_MOVE_DISTANCE)-SPAWN_MOVE_DISTANCE);
		// add() only shifts coordinates, so yaw and pitch are reset here on each move; pitch 0
		// keeps respawned players looking level.
		deathCenter.setYaw((float)(positionRandom.nextDouble()*360));
		deathCenter.setPitch(0);
	}
	
	/**
	 * Determine if there is any PlayerDeathStatus* associated with the given location.
	 */
	public PlayerDeathStatus getGrave(Location pos) {
		// This is a linear scan over all statuses on every sign interaction, break and physics
		// update.
		for (PlayerDeathStatus status : deathStatuses.values()) 
			if (status.graveLocation!=null && status.graveLocation.equals(pos))
				return status;
		return null;
	}
	
	//Callbacks...
	/**
	 * Handle the player respawning.  This will switch forcibly respawns to where the player died.
	 * @param event
	 */
	@EventHandler(priority = EventPriority.HIGHEST )
	public void onPlayerRespawn(PlayerRespawnEvent event) {
		PlayerDeathStatus status = getDeathStatus(event.getPlayer());
		//If player is dead, become a corpse
		if (status.isDead())
			status.handleDeath();
	}
	/**
	 * Handle a player's death.
	 */
	@EventHandler(priority = EventPriority.MONITOR )
	public void onEntityDeath(EntityDeathEvent event) {
		Entity ent = event.getEntity();
		if (!(ent instanceof Player)) return;
		// The MONITOR priority sees the final outcome of the death after other plugins have acted.
		getDeathStatus((Player) ent).markDeath(ent.getLocation());
	}
	
	/**
	 * Handle a player killing another player in the underworld.
	 * @param event
	 */
	@EventHandler(priority = EventPriority.NORMAL )
	public void onUnderworldPVP(EntityDamageEvent rawEvent) {
		if (pvpKillRevive==false) return;
		if (!(rawEvent instanceof EntityDamageByEntityEvent)) return;
		EntityDamageByEntityEvent event=(EntityDamageByEntityEvent)rawEvent;
		Entity defenderEnt = event.getEntity();
		Entity attackerEnt = event.getDamager();
		//Only worry about PVP
		if (!(defenderEnt instanceof Player)) return;
		if (!(attackerEnt instanceof Player)) return;
		Player defender = (Player)defenderEnt;
		//Only worry about the underworld
		if (!defender.getWorld().equals(underWorld)) return;
		//If attack isn't fatal don't bother
		if ((defender.getHealth() - event.getDamage())>0) return;
		Player attacker = (Player)attackerEnt;
		PlayerDeathStatus attackerStatus = getDeathStatus(attacker);
		PlayerDeathStatus defenderStatus = getDeathStatus(defender);
		//Turn off trap death, softens the blow
		defenderStatus.trapDeath = false;
		//Tear asunder the victim
		event.setDamage(event.getDamage() + 3000);
		//Give the killer some life, and "Finish" them in some ugly way
		int attackerTimeLeft = attackerStatus.getTTLife();
		attackerStatus.bringBackToLife(attackerStatus.graveLocation);
		attacker.sendMessage(ChatColor.DARK_GREEN+"You suck the life-force from your foe and go about your way.");
		if (attackerStatus.spoutPlayer!=null)
			attackerStatus.spoutPlayer.sendNotification("Just a stepping stone", "You walked right up 'em", Material.BRICK_STAIRS);
		//Punish the loser hard
		defender.sendMessage(ChatColor.DARK_PURPLE+"Your foe has sapped your life-force.");
		defenderStatus.addPenaltyTime(attackerTimeLeft);
		if (defenderStatus.spoutPlayer!=null)
			defenderStatus.spoutPlayer.sendNotification("Bad day", "Better luck tomorrow?", Material.WATCH);
	}

	/**
	 * Turns deaths into player-corpse speak.
	 */
	@EventHandler(priority = EventPriority.HIGH )
	public void onPlayerDamage(EntityDamageEvent event) {
		// The HIGH priority runs after the NORMAL-priority PVP handler, so the damage increase set
		// there is included here.
		if (event.isCancelled()) return;
		Entity ent = event.getEntity();
		if (!(ent instanceof Player)) return;
		Player player = (Player) ent;
		PlayerDeathStatus status = getDeathStatus(player);
		if (status.isInvincible) {
			event.setDamage(0);
			event.setCancelled(true);
		}
		//Handle dealing the death blow
		if ((player.getHealth() - event.getDamage()) <= 0) {
			if (status.trapDeath) {
				event.setDamage(0);
				event.setCancelled(true);
				status.handleDeath();
			} else {
				//Catch death cases immediately before someone else can set up on the player's corpse
				status.markDeath(player.getLocation());
				//If the corpse was immediately destroyed, ensure they are dead
				if (!player.isDead()) {
					//Tear asunder the corpse				
					event.setDamage(event.getDamage() + 3000);
				}
			}
		}
	}

	/**
	 * Handle setting a player's position properly.
	 */
	@EventHandler(priority = EventPriority.LOW )
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		PlayerDeathStatus status = getDeathStatus(player);
		//Living players found in the underworld get the death timeout run for them
		if (!status.isDead() && player.getLocation().getWorld().equals(underWorld)) 
			this.getServer().getScheduler().scheduleSyncDelayedTask(this, status.new DeathTimeout());
		//If a player is dead, re-place the grave at the same location
		else if (status.isDead()) {
			// This re-adds the grave that onPlayerQuit removed.
			status.addHooks();
			//Don't create a notification here, because it is annoying.
		}
	}
	
	/**
	 * Remove the player's grave when they leave.
	 */
	@EventHandler(priority = EventPriority.LOW )
	public void onPlayerQuit(PlayerQuitEvent event) {
		getDeathStatus(event.getPlayer()).removeGrave();
	}

	/**
	 * Look for an interract event with a grave's sign to pay an offering into the underworld. 
	 */
	@EventHandler(priority = EventPriority.HIGH )
	public void onPlayerInteract(PlayerInteractEvent event) {
		if (event.isCancelled()) return;
		if (!event.hasItem()) return;
		if (event.getClickedBlock()==null) return;
		if (!event.getClickedBlock().getType().equals(Material.SIGN_POST)) return;
		PlayerDeathStatus status = getGrave(event.getClickedBlock().getLocation());
		if (status==null) return;
		// The event is cancelled only when the offering is accepted, so other clicks on the sign
		// behave as usual.
		if (status.takeGraveOffering(event.getItem(), event.getPlayer())) {
			event.setCancelled(true);
		}
	}
	
	/**
	 * Look for red roses, and other events to hande reviving people.
	 */
	@EventHandler(priority = EventPriority.NORMAL )
	public void onPlayerPickupItem(PlayerPickupItemEvent event) {
		if (event.isCancelled()) return;
		Player player = event.getPlayer();
		if (!player.getWorld().equals(underWorld)) return;
		Material mat = event.getItem().getItemStack().getType();
		if (mat.equals(Material.RED_ROSE)) {
			this.getServer().broadcastMessage(player.getDisplayName() + ChatColor.WHITE + " found a Red Rose in the underworld!");
			this.getServer().broadcastMessage("All the great mortals now walk again!");
			// Every tracked status is passed to bringBackToLife, whether or not the player is
			// dead.
			for (PlayerDeathStatus status : deathStatuses.values()) {
				status.bringBackToLife(status.graveLocation);
			}
		} else if (mat.equals(Material.YELLOW_FLOWER)) {
			player.sendMessage("The flower you found revializes you.");
			PlayerDeathStatus status = getDeathStatus(player);
			status.bringBackToLife(status.graveLocation);
		}
	}

	/**
	 * Use block break events to handle breaking of graves.
	 */
	@EventHandler(priority = EventPriority.HIGH )
	public void onBlockBreak(BlockBreakEvent event) {
		if (event.isCancelled()) return;
		Block block = event.getBlock();
		if (!block.getType().equals(Material.SIGN_POST)) return;
		PlayerDeathStatus status = getGrave(block.getLocation());
		if (status==null) return;
		// The break is cancelled so the grave's sign stays until graveDestroyed deals with it.
		event.setCancelled(true);
		status.graveDestroyed(event.getPlayer());
	}
	
	/**
	 * Use block physics to handle breaking graves.
	 */
	@EventHandler(priority = EventPriority.NORMAL )
	public void onBlockPhysics(BlockPhysicsEvent event) {
		if (event.isCancelled()) return;
		Block block = event.getBlock();
		if (!block.getType().equals(Material.SIGN_POST)) return;
		PlayerDeathStatus status = getGrave(block.getLocation());
		if (status==null) return;
		// The sign only breaks when the block below it no longer holds it up.
		if (block.getRelative(BlockFace.DOWN).getType().isSolid()) return;
		// Physics updates have no player, so null is passed as the destroyer. This event is not
		// cancelled.
		status.graveDestroyed(null);
	}
}
