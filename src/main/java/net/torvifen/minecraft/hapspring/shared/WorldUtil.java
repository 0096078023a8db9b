package net.torvifen.minecraft.hapspring.shared;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class WorldUtil {
    /**
     * The main world is the first of the server's worlds.
     */
    public static World getMainWorld(Server server) {
        return server.getWorlds().get(0);
    }

    /**
     * Looks up the column of location from minY for the lowest block that is air with air above
     * and no air below; gives a copy of location at that height, or null when there is none.
     */
    public static Location getLowestSpace(Location location, int minY) {
        // A copy, so the caller's location keeps its own height.
        Location space = location.clone();
        // Heights stop below 128, so a minY of 128 or more gives null at once.
        for (int y = minY; y < 128; y++) {
            space.setY(y);
            Block block = space.getBlock();
            if (block.getType().equals(Material.AIR)
                    && block.getRelative(BlockFace.UP).getType().equals(Material.AIR)
                    && !block.getRelative(BlockFace.DOWN).getType().equals(Material.AIR)) {
                return space;
            }
        }
        return null;
    }
}
