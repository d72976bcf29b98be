// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The server that runs the plugin. */
public interface Server {

    BukkitScheduler getScheduler();

    /** The online player with this id, or null. */
    Player getPlayer(UUID id);

    PluginManager getPluginManager();

    Inventory createInventory(InventoryHolder owner, int size, Component title);

    BlockData createBlockData(Material material);

    ItemFactory getItemFactory();

    PluginCommand getPluginCommand(String name);
}
