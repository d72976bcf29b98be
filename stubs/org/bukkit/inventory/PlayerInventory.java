// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.inventory;

/** A player's own inventory. */
public interface PlayerInventory extends Inventory {

    ItemStack getItemInMainHand();
}
