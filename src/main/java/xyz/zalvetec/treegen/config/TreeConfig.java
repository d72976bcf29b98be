package xyz.zalvetec.treegen.config;

import org.bukkit.Material;

/** Everything a magic sapling grows: shape, size, materials and placement. */
public final class TreeConfig {

    /** One leaf material and its share of the leaf blocks. */
    public static final class LeafEntry {
        public Material material;
        public int percent;

        public LeafEntry(Material material, int percent) {
            this.material = material;
            this.percent = percent;
        }
    }

    public TreeType type = TreeType.OAK;
    public Material trunk = Material.OAK_LOG;
    public int height = 12;
    public int width = 7;
    public PlacementMode mode = PlacementMode.SINGLE;
    public int sprayRadius = 12;
    public int sprayDensity = 25;
    public boolean filterEnabled;
    public Material filterMaterial = Material.GRASS_BLOCK;
    /** Leaf mix slots; an empty slot is null. */
    public LeafEntry[] leaves = new LeafEntry[4];
    /** Share of leaf positions left open. */
    public int airPercent;

    /** A plain oak sapling. */
    public static TreeConfig defaults() {
        TreeConfig config = new TreeConfig();
        config.leaves[0] = new LeafEntry(Material.OAK_LEAVES, 100);
        return config;
    }

    /** True if any leaf slot has a share above zero. */
    public boolean hasLeaves() {
        for (LeafEntry entry : leaves) {
            if (entry != null && entry.percent > 0) {
                return true;
            }
        }
        return false;
    }

    /** One line: the fields separated by ';', the leaf slots by ',' ("-" for an empty one). */
    public String serialize() {
        StringBuilder leafPart = new StringBuilder();
        for (LeafEntry entry : leaves) {
            if (!leafPart.isEmpty()) {
                leafPart.append(',');
            }
            leafPart.append(entry == null ? "-" : entry.material.name() + ":" + entry.percent);
        }
        return String.join(";", type.name(), trunk.name(), String.valueOf(height), String.valueOf(width),
                mode.name(), String.valueOf(sprayRadius), String.valueOf(sprayDensity),
                String.valueOf(filterEnabled), filterMaterial.name(), String.valueOf(airPercent), leafPart);
    }

    /** Reads a config written by {@link #serialize()}. */
    public static TreeConfig deserialize(String raw) {
        String[] parts = raw.split(";");
        TreeConfig config = new TreeConfig();
        config.type = TreeType.valueOf(parts[0]);
        config.trunk = Material.valueOf(parts[1]);
        config.height = Integer.parseInt(parts[2]);
        config.width = Integer.parseInt(parts[3]);
        config.mode = PlacementMode.valueOf(parts[4]);
        config.sprayRadius = Integer.parseInt(parts[5]);
        config.sprayDensity = Integer.parseInt(parts[6]);
        config.filterEnabled = Boolean.parseBoolean(parts[7]);
        config.filterMaterial = Material.valueOf(parts[8]);
        config.airPercent = Integer.parseInt(parts[9]);
        String[] slots = parts[10].split(",");
        config.leaves = new LeafEntry[slots.length];
        for (int i = 0; i < slots.length; i++) {
            if (!slots[i].equals("-")) {
                String[] leaf = slots[i].split(":");
                config.leaves[i] = new LeafEntry(Material.valueOf(leaf[0]), Integer.parseInt(leaf[1]));
            }
        }
        return config;
    }
}
