// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit;

/** Sound effects. */
public enum Sound {
    BLOCK_AZALEA_PLACE
}
