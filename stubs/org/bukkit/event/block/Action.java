// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.event.block;

/** What a player's click did. */
public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, LEFT_CLICK_AIR, RIGHT_CLICK_AIR
}
