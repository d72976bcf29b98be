// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

/** Base class of a plugin's main class. */
public abstract class JavaPlugin implements Plugin {

    private String name;

    /** Called by the server that loads the plugin, with the name from plugin.yml. */
    public final void init(String pluginName) {
        this.name = pluginName;
    }

    @Override
    public String getName() {
        return name;
    }

    public void onEnable() {
    }

    public PluginCommand getCommand(String commandName) {
        // There is no owner check here, unlike Paper.
        return Bukkit.getServer().getPluginCommand(commandName);
    }
}
