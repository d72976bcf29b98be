// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.command;

/** Runs a command; returning false makes the server show the usage. */
public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
