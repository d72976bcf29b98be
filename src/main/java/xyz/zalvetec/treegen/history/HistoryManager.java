package xyz.zalvetec.treegen.history;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Tracks per-player undo/redo stacks of {@link Snapshot}. */
public final class HistoryManager {

    /** Maximum undo/redo entries kept per player (oldest dropped first). */
    private static final int MAX_HISTORY = 10;
    /** Total blocks kept in history per player before the oldest entry is dropped. */
    private static final long PLAYER_BLOCK_BUDGET = 5_000_000L;
    /** Ticks a logged-out player's history survives before being cleared (~10 min). */
    private static final long EXPIRE_TICKS = 20L * 60 * 10;

    private static final Map<UUID, Deque<Snapshot>> undoStacks = new HashMap<>();
    private static final Map<UUID, Deque<Snapshot>> redoStacks = new HashMap<>();
    private static Plugin plugin;

    private HistoryManager() {}

    public static void init(Plugin owner) {
        HistoryManager.plugin = owner;
    }

    /** Records a completed action; clears the player's redo stack. */
    public static void push(Player player, Snapshot snapshot) {
        if (snapshot.isEmpty()) {
            return;
        }
        snapshot.compact();
        UUID id = player.getUniqueId();
        Deque<Snapshot> stack = undoStacks.computeIfAbsent(id, k -> new ArrayDeque<>());
        stack.push(snapshot);
        redoStacks.remove(id);
        // Enforce both the entry count and the block budget. At least the
        // newest entry is always kept, so a tree larger than the whole budget
        // can still be undone.
        while (stack.size() > MAX_HISTORY) {
            stack.removeLast();
        }
        while (stack.size() > 1 && totalBlocks(id) > PLAYER_BLOCK_BUDGET) {
            stack.removeLast();
        }
    }

    /** @return number of blocks changed (>= 0), or -1 if there was nothing to undo. */
    public static int undo(Player player) {
        Deque<Snapshot> stack = undoStacks.get(player.getUniqueId());
        if (stack == null || stack.isEmpty()) {
            return -1;
        }
        Snapshot snapshot = stack.pop();
        snapshot.undo();
        redoStacks.computeIfAbsent(player.getUniqueId(), k -> new ArrayDeque<>()).push(snapshot);
        return snapshot.size();
    }

    /** @return number of blocks changed (>= 0), or -1 if there was nothing to redo. */
    public static int redo(Player player) {
        Deque<Snapshot> stack = redoStacks.get(player.getUniqueId());
        if (stack == null || stack.isEmpty()) {
            return -1;
        }
        Snapshot snapshot = stack.pop();
        snapshot.redo();
        undoStacks.computeIfAbsent(player.getUniqueId(), k -> new ArrayDeque<>()).push(snapshot);
        return snapshot.size();
    }

    /** Clears a player's history after they've been offline for a while. */
    public static void expireLater(UUID playerId) {
        if (!undoStacks.containsKey(playerId) && !redoStacks.containsKey(playerId)) {
            return;
        }
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Only drop the data if the player is still gone.
            if (Bukkit.getPlayer(playerId) == null) {
                undoStacks.remove(playerId);
                redoStacks.remove(playerId);
            }
        }, EXPIRE_TICKS);
    }

    private static long totalBlocks(UUID id) {
        long total = 0;
        Deque<Snapshot> undo = undoStacks.get(id);
        if (undo != null) {
            for (Snapshot s : undo) {
                total += s.size();
            }
        }
        Deque<Snapshot> redo = redoStacks.get(id);
        if (redo != null) {
            for (Snapshot s : redo) {
                total += s.size();
            }
        }
        return total;
    }
}
