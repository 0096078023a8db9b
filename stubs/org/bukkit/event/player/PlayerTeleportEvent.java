// Stand-in for the Bukkit server API: holds why a player is teleported.
package org.bukkit.event.player;

public class PlayerTeleportEvent {
	public enum TeleportCause {
		PLUGIN
	}
}
