// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.inventory;

/** An inventory open on a player's screen. */
public interface InventoryView {

    Inventory getTopInventory();
}
