// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit;

/** A named group of types. */
public interface Tag<T> {

    Tag<Material> LOGS = material -> material.name().endsWith("_LOG");
    Tag<Material> LEAVES = material -> material.name().endsWith("_LEAVES");

    boolean isTagged(T item);
}
