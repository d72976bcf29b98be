// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

/** Hands events to the registered listeners. */
public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);
}
