// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.block.data;

import org.bukkit.Axis;

/** A block that lies along an axis, such as a log. */
public interface Orientable extends BlockData {

    void setAxis(Axis axis);
}
