/*
 * Checks that serialize and deserialize carry every TreeConfig field through a round trip, empty
 * leaf slots included.
 */
package xyz.zalvetec.treegen.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class TreeConfigTest {

    @Test
    void everyFieldSurvivesSerializeAndDeserialize() {
        TreeConfig config = TreeConfig.defaults();
        config.type = TreeType.WEEPING;
        config.trunk = Material.CHERRY_LOG;
        config.height = 21;
        config.width = 9;
        config.mode = PlacementMode.SPRAY;
        config.sprayRadius = 30;
        config.sprayDensity = 7;
        config.filterEnabled = true;
        config.filterMaterial = Material.SAND;
        config.airPercent = 15;
        // Clearing slot 0 while slots 1 and 3 stay empty leaves one filled slot, so the leaf part
        // serializes as -,-,AZALEA_LEAVES:35,-.
        config.leaves[0] = null;
        config.leaves[2] = new TreeConfig.LeafEntry(Material.AZALEA_LEAVES, 35);

        TreeConfig copy = TreeConfig.deserialize(config.serialize());

        // Equal strings show the round trip loses nothing the format covers, and the field checks
        // below confirm the parsed values.
        assertEquals(config.serialize(), copy.serialize());
        assertEquals(TreeType.WEEPING, copy.type);
        assertEquals(Material.CHERRY_LOG, copy.trunk);
        assertEquals(21, copy.height);
        assertEquals(9, copy.width);
        assertEquals(PlacementMode.SPRAY, copy.mode);
        assertEquals(30, copy.sprayRadius);
        assertEquals(7, copy.sprayDensity);
        assertEquals(true, copy.filterEnabled);
        assertEquals(Material.SAND, copy.filterMaterial);
        assertEquals(15, copy.airPercent);
        // Empty slots are written as -, so all four slots come back and index 0 is still null.
        assertEquals(4, copy.leaves.length);
        assertNull(copy.leaves[0]);
        assertEquals(Material.AZALEA_LEAVES, copy.leaves[2].material);
        assertEquals(35, copy.leaves[2].percent);
    }
}
