// Stand-in for Paper's API, used to build and run the plugin here.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player leaves the server. */
public class PlayerQuitEvent {

    private final Player player;

    public PlayerQuitEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
