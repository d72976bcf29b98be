// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.plugin;

/** A loaded plugin. */
public interface Plugin {

    String getName();
}
