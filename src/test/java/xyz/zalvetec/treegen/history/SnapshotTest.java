/*
 * Records block changes at negative, far-off and low coordinates through Snapshot.set, then checks
 * that undo and redo put each one back in place.
 */
package xyz.zalvetec.treegen.history;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import standin.StandInServer;
import standin.StandInWorld;

class SnapshotTest {

    @Test
    void negativePositionsUndoAndRedoInPlace() throws Exception {
        StandInWorld world = StandInServer.start(new PrintStream(OutputStream.nullOutputStream())).world();
        Snapshot snapshot = new Snapshot(world);
        snapshot.set(world.getBlockAt(-3, 70, -9000), Material.OAK_LOG.createBlockData());
        snapshot.set(world.getBlockAt(-1_000_000, -40, 5), Material.STONE.createBlockData());
        // The same position is set twice; undo must still restore its state from before the first
        // set, and redo must bring back the last one.
        snapshot.set(world.getBlockAt(7, -64, -1), Material.OAK_LEAVES.createBlockData());
        snapshot.set(world.getBlockAt(7, -64, -1), Material.SAND.createBlockData());

        snapshot.undo();
        assertEquals(Map.of(), world.changes());

        snapshot.redo();
        assertEquals(Material.OAK_LOG, world.getBlockAt(-3, 70, -9000).getType());
        assertEquals(Material.STONE, world.getBlockAt(-1_000_000, -40, 5).getType());
        assertEquals(Material.SAND, world.getBlockAt(7, -64, -1).getType());
        // Four sets but three positions: the repeated position counts only once.
        assertEquals(3, world.changes().values().stream().mapToInt(Integer::intValue).sum());
    }
}
