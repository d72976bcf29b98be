// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.event;

/** Marks a class whose {@link EventHandler} methods receive events. */
public interface Listener {
}
