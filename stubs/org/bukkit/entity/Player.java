// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.entity;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.Block;

/** A connected player. */
public interface Player extends HumanEntity {

    /** The first block on the line of sight within {@code maxDistance}, or null. */
    Block getTargetBlockExact(int maxDistance, FluidCollisionMode fluidCollisionMode);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
