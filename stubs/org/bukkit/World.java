// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit;

import org.bukkit.block.Block;

/** A world of blocks. */
public interface World {

    Block getBlockAt(int x, int y, int z);

    int getMinHeight();

    int getMaxHeight();

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ);
}
