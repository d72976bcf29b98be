/*
 * Enables the plugin: sets up the sapling item and the edit history with this plugin, registers
 * the block-interaction and settings-chest click listeners, and hands the tg command to its
 * executor.
 */
package xyz.zalvetec.treegen;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import xyz.zalvetec.treegen.command.TreeGenCommand;
import xyz.zalvetec.treegen.gui.TreeGui;
import xyz.zalvetec.treegen.history.HistoryManager;
import xyz.zalvetec.treegen.item.SaplingItem;
import xyz.zalvetec.treegen.listener.InteractListener;

/** The plugin's entry point: wires the sapling, history, listeners and the /tg command. */
public final class TreeGenPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        SaplingItem.init(this);
        HistoryManager.init(this);
        Bukkit.getPluginManager().registerEvents(new InteractListener(), this);
        Bukkit.getPluginManager().registerEvents(new TreeGui.ClickListener(), this);
        // getCommand gives null unless tg is declared in plugin.yml.
        getCommand("tg").setExecutor(new TreeGenCommand());
    }
}
