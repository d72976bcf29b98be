// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

/** An item's name, lore, glint and stored data. */
public interface ItemMeta extends Cloneable {

    Component displayName();

    void displayName(Component displayName);

    List<Component> lore();

    void lore(List<? extends Component> lore);

    Boolean getEnchantmentGlintOverride();

    void setEnchantmentGlintOverride(Boolean override);

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
