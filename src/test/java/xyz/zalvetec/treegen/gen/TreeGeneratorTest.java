/*
 * Grows every TreeType once in a single world, checks what each one placed, then undoes and redoes
 * it through the Snapshot passed to generate. Each pass ends with an undo, so the next type starts
 * from an unchanged world and changes() shows only that type's tree.
 */
package xyz.zalvetec.treegen.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import standin.StandInServer;
import standin.StandInWorld;
import xyz.zalvetec.treegen.config.TreeConfig;
import xyz.zalvetec.treegen.config.TreeType;
import xyz.zalvetec.treegen.history.Snapshot;

class TreeGeneratorTest {

    @Test
    void everyTypeGrowsConfiguredLogsAndLeavesThatUndoAndRedo() throws Exception {
        StandInWorld world = StandInServer.start(new PrintStream(OutputStream.nullOutputStream())).world();
        TreeConfig config = TreeConfig.defaults();
        config.trunk = Material.BIRCH_LOG;
        // The leaves are a 70/30 mix of two types and the trunk is birch, so any other material in
        // the result fails the check below.
        config.leaves[0] = new TreeConfig.LeafEntry(Material.CHERRY_LEAVES, 70);
        config.leaves[1] = new TreeConfig.LeafEntry(Material.AZALEA_LEAVES, 30);
        for (TreeType type : TreeType.values()) {
            config.type = type;
            Snapshot snapshot = new Snapshot(world);

            int placed = TreeGenerator.generate(config, new Location(world, 0, 65, 0), snapshot);

            Map<Material, Integer> grown = world.changes();
            assertTrue(grown.containsKey(Material.BIRCH_LOG), type + " has no logs");
            // Logs and cherry leaves are required, while azalea is only allowed by the set check
            // that follows.
            assertTrue(grown.containsKey(Material.CHERRY_LEAVES), type + " has no leaves");
            assertTrue(Set.of(Material.BIRCH_LOG, Material.CHERRY_LEAVES, Material.AZALEA_LEAVES)
                    .containsAll(grown.keySet()), type + " placed " + grown.keySet());
            // The count that generate returns must equal the total number of blocks changed in the
            // world.
            assertEquals(placed, grown.values().stream().mapToInt(Integer::intValue).sum());
            snapshot.undo();
            assertEquals(Map.of(), world.changes(), type + " left blocks behind");
            snapshot.redo();
            assertEquals(grown, world.changes());
            // Undo once more so the world is empty for the next type.
            snapshot.undo();
        }
    }
}
