// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.block.data;

import org.bukkit.Material;

/** The state of a block. */
public interface BlockData extends Cloneable {

    Material getMaterial();

    BlockData clone();
}
