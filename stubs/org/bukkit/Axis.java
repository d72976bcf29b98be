// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit;

/** The three axes of a block. */
public enum Axis {
    X, Y, Z
}
