// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** Makes item metadata. */
public interface ItemFactory {

    ItemMeta getItemMeta(Material material);
}
