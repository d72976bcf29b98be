// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.event;

/** An event whose action a listener can stop. */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
