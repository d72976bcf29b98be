// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.inventory;

/** Whatever owns an inventory. */
public interface InventoryHolder {

    Inventory getInventory();
}
