// Stand-in for the Bukkit server API: what a block holds besides its type.
package org.bukkit.block;

public class BlockState {
}
