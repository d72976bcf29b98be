// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit;

import org.bukkit.block.data.BlockData;

/** Block and item types. */
public enum Material {
    AIR, SHORT_GRASS, GRASS_BLOCK, DIRT, SAND, STONE, GLASS, GLASS_PANE, BARRIER,
    OAK_LOG, BIRCH_LOG, SPRUCE_LOG, JUNGLE_LOG, ACACIA_LOG, DARK_OAK_LOG, MANGROVE_LOG, CHERRY_LOG,
    OAK_LEAVES, BIRCH_LEAVES, SPRUCE_LEAVES, JUNGLE_LEAVES, ACACIA_LEAVES, DARK_OAK_LEAVES, MANGROVE_LEAVES,
    CHERRY_LEAVES, AZALEA_LEAVES, FLOWERING_AZALEA_LEAVES,
    OAK_SAPLING, LADDER, SCAFFOLDING, BONE_MEAL, COMPASS, WHEAT_SEEDS;

    public boolean isAir() {
        return this == AIR;
    }

    /** Whether entities collide with this block. */
    public boolean isSolid() {
        // Items like COMPASS count as solid here, unlike Paper.
        return !isAir() && this != SHORT_GRASS && this != OAK_SAPLING;
    }

    public BlockData createBlockData() {
        return Bukkit.createBlockData(this);
    }
}
