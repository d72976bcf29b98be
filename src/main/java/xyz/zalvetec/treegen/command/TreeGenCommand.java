/*
 * Runs the tg command for players. give puts a magic sapling in the inventory, while undo and redo
 * ask the edit history to reverse or replay the player's changes and report the block count it
 * returns. Console senders get an error, and a wrong argument count or an unknown word returns
 * false so the server prints the usage.
 */
package xyz.zalvetec.treegen.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import xyz.zalvetec.treegen.history.HistoryManager;
import xyz.zalvetec.treegen.item.SaplingItem;

/** {@code /tg give|undo|redo}; anything else shows the usage. */
public final class TreeGenCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("Only players can use this command.", NamedTextColor.RED));
            // Returns true here, so the console sees only the error and not the usage as well.
            return true;
        }
        if (args.length != 1) {
            return false;
        }
        // Lower-cased first, so "/tg UNDO" matches too.
        switch (args[0].toLowerCase()) {
            case "give" -> {
                player.getInventory().addItem(SaplingItem.create());
                player.sendMessage(Component.text("You received a Magic Sapling.", NamedTextColor.GREEN));
            }
            case "undo" -> report(player, HistoryManager.undo(player), "undo", "Undone");
            case "redo" -> report(player, HistoryManager.redo(player), "redo", "Redone");
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Tells the player how many blocks changed, or that there was nothing to do (-1). */
    private static void report(Player player, int changed, String action, String done) {
        // A negative count means there was nothing to act on; zero still reads as done, e.g.
        // "Undone: 0 blocks changed."
        if (changed < 0) {
            player.sendMessage(Component.text("Nothing to " + action + ".", NamedTextColor.RED));
        } else {
            player.sendMessage(Component.text(done + ": " + changed + " blocks changed.", NamedTextColor.GREEN));
        }
    }
}
