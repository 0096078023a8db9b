// Stand-in for the Spout server plug-in's API: the widgets on a player's screen.
package org.getspout.spoutapi.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class InGameHUD {
	private final List<Widget> widgets = new ArrayList<>();

	public void attachWidgets(JavaPlugin plugin, Widget... widgets) {
		this.widgets.addAll(Arrays.asList(widgets));
	}

	public List<Widget> getAttachedWidgets() {
		return widgets;
	}
}
