// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.command;

/** A command with its usage text. */
public abstract class Command {

    private final String name;
    private final String usage;

    protected Command(String name, String usage) {
        this.name = name;
        this.usage = usage;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }
}
