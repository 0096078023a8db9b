// Stand-in for the Spout server plug-in's API: with Spout installed, every player is a SpoutPlayer.
package org.getspout.spoutapi;

import org.bukkit.entity.Player;
import org.getspout.spoutapi.player.SpoutPlayer;

public class SpoutManager {
	public static SpoutPlayer getPlayer(Player player) {
		return (SpoutPlayer) player;
	}
}
