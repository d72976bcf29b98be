// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

/** Leaves, which decay unless persistent. */
public interface Leaves extends BlockData {

    void setPersistent(boolean persistent);
}
