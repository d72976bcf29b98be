// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.command;

/** A command declared in a plugin's plugin.yml. */
public final class PluginCommand extends Command {

    private CommandExecutor executor;

    public PluginCommand(String usage) {
        super(usage);
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }
}
