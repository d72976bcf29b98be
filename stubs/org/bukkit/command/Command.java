// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.command;

/** A command with its usage text. */
public abstract class Command {

    private final String usage;

    protected Command(String usage) {
        this.usage = usage;
    }

    public String getUsage() {
        return usage;
    }
}
