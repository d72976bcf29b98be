// Stand-in for a Paper server (part of the stand-in for Paper's API), used to run the plugin here.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

/** Flat ground (grass block at y = 64, dirt below, air above) that keeps every block set in it. */
public final class StandInWorld implements World {

    /** Surface height of the flat ground. */
    public static final int GROUND = 64;

    private record Pos(int x, int y, int z) {}

    private final Map<Pos, BlockData> blocks = new HashMap<>();

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new View(x, y, z);
    }

    @Override
    public int getMinHeight() {
        return -64;
    }

    @Override
    public int getMaxHeight() {
        return 320;
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz) {
        // Nothing to draw here.
    }

    /** The untouched state at height y. */
    private static BlockData flat(int y) {
        Material type = y == GROUND ? Material.GRASS_BLOCK : y < GROUND && y >= -64 ? Material.DIRT : Material.AIR;
        return Bukkit.createBlockData(type);
    }

    /** How many blocks of each material differ from the flat ground. */
    public Map<Material, Integer> changes() {
        Map<Material, Integer> counts = new TreeMap<>();
        blocks.forEach((pos, data) -> {
            if (!data.equals(flat(pos.y()))) {
                counts.merge(data.getMaterial(), 1, Integer::sum);
            }
        });
        return counts;
    }

    /** One position's block, read from and written to the world. */
    private final class View implements Block {

        private final Pos pos;

        View(int x, int y, int z) {
            pos = new Pos(x, y, z);
        }

        @Override
        public int getX() {
            return pos.x();
        }

        @Override
        public int getY() {
            return pos.y();
        }

        @Override
        public int getZ() {
            return pos.z();
        }

        @Override
        public World getWorld() {
            return StandInWorld.this;
        }

        @Override
        public Location getLocation() {
            return new Location(StandInWorld.this, pos.x(), pos.y(), pos.z());
        }

        @Override
        public Material getType() {
            return blocks.getOrDefault(pos, flat(pos.y())).getMaterial();
        }

        @Override
        public BlockData getBlockData() {
            return blocks.getOrDefault(pos, flat(pos.y())).clone();
        }

        @Override
        public void setBlockData(BlockData data, boolean applyPhysics) {
            blocks.put(pos, data.clone());
        }

        @Override
        public boolean isSolid() {
            return getType().isSolid();
        }

        @Override
        public boolean isReplaceable() {
            return getType().isAir() || getType() == Material.SHORT_GRASS;
        }
    }
}
