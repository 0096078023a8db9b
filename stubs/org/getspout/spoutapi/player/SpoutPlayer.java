// Stand-in for the Spout server plug-in's API: a player, who may have the SpoutCraft client, with its HUD.
package org.getspout.spoutapi.player;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.getspout.spoutapi.gui.InGameHUD;

public class SpoutPlayer extends Player {
	public boolean spoutCraft;
	private final InGameHUD mainScreen = new InGameHUD();

	public SpoutPlayer(Server server, String name, Location location) {
		super(server, name, location);
	}

	public boolean isSpoutCraftEnabled() {
		return spoutCraft;
	}

	/** Kept with the chat messages, marked as a notification. */
	public void sendNotification(String title, String message, Material icon) {
		sendMessage("(notification) " + title + ": " + message);
	}

	public InGameHUD getMainScreen() {
		return mainScreen;
	}
}
