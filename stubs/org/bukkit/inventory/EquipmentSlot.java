// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.inventory;

/** The hand that acts. */
public enum EquipmentSlot {
    HAND
}
