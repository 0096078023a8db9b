package net.torvifen.minecraft.hapspring.death;

import java.util.Random;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.generator.BlockPopulator;

public class UnderWorldPopulator extends BlockPopulator
{
    int flowersFrequency;

    public UnderWorldPopulator(int flowersFrequency)
    {
	super();
	this.flowersFrequency = flowersFrequency;
    }

    @Override
    public void populate(World world, 
			 Random random, 
			 Chunk source) 
    {
	// flowersFrequency is the number of random tries per chunk, not how many flowers come out; a
	// try plants only in an empty block on netherrack.
	for (int i=0; i<flowersFrequency; i++) 
	{
	    Block block = source.getBlock(random.nextInt(16), 
					  random.nextInt(128),
					  random.nextInt(16));
	    if (block.getType().equals(Material.AIR) &&
		block.getRelative(BlockFace.DOWN).getType()
		.equals(Material.NETHERRACK))
	    {
		Material type;
		// About one flower in ten is a rose; both kinds are accepted as grave offerings.
		if (random.nextDouble() > 0.9) 
		{
		    type = Material.RED_ROSE;
		} 
		else 
		{
		    type = Material.YELLOW_FLOWER;
		}
		block.setType(type);
	    }
	}
    }
}
