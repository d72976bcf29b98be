// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit;

/** How a ray trace treats fluids. */
public enum FluidCollisionMode {
    NEVER
}
