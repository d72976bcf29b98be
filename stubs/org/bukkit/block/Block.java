// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** A view of one block position in a world. */
public interface Block {

    int getX();

    int getY();

    int getZ();

    World getWorld();

    Location getLocation();

    Material getType();

    /** A copy of the block's state. */
    BlockData getBlockData();

    void setBlockData(BlockData data, boolean applyPhysics);

    boolean isSolid();

    boolean isReplaceable();
}
