// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.persistence;

/** The type of a stored value. */
public interface PersistentDataType<P, C> {

    PersistentDataType<String, String> STRING = () -> String.class;

    Class<C> getComplexType();
}
