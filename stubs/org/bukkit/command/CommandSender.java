// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Whoever sends a command: a player or the console. */
public interface CommandSender extends Audience {
}
