// Stand-in for the Bukkit server API: something that stands in a world.
package org.bukkit.entity;

import org.bukkit.Location;

public interface Entity {
	Location getLocation();
}
