// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.inventory;

import java.util.HashMap;

/** Numbered slots of items. */
public interface Inventory {

    int getSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    /** The slots in order; empty ones are null. */
    ItemStack[] getContents();

    /** Puts the items into the first free slots; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    InventoryHolder getHolder();
}
