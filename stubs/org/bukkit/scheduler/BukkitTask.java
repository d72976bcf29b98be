// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.scheduler;

/** A scheduled task. */
public interface BukkitTask {
}
