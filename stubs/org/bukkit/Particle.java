// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit;

/** Particle effects. */
public enum Particle {
    HAPPY_VILLAGER
}
