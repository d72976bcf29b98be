// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Runs tasks on the server's ticks. */
public interface BukkitScheduler {

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delayTicks);
}
