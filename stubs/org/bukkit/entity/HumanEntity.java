// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A human in the world, with an inventory and a cursor. */
public interface HumanEntity extends CommandSender {

    UUID getUniqueId();

    World getWorld();

    PlayerInventory getInventory();

    ItemStack getItemOnCursor();

    InventoryView openInventory(Inventory inventory);

    void closeInventory();
}
