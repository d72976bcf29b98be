// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

/** Values stored under keys on an item. */
public interface PersistentDataContainer {

    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    /** The value stored under the key, or null if there is none of that type. */
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);
}
