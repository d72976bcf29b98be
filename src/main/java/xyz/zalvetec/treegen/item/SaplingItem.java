/*
 * Marks an oak sapling as a magic sapling by storing a random UUID and a serialized TreeConfig
 * under two plugin keys in its persistent data container. init must run first, because both keys
 * stay null until then. create stamps the id and then hands off to writeConfig, which stores the
 * config and rebuilds the lore from it. readConfig and findById read those same keys back, so an
 * item can be recognised, matched to its id and decoded later.
 */
package xyz.zalvetec.treegen.item;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

import xyz.zalvetec.treegen.config.PlacementMode;
import xyz.zalvetec.treegen.config.TreeConfig;

/** The magic sapling item: an enchanted sapling carrying its {@link TreeConfig} in the PDC. */
public final class SaplingItem {

    /**
     * Presence of a string under this key is the only test isSapling uses to tell a magic sapling
     * from an ordinary item.
     */
    private static NamespacedKey keyId;
    private static NamespacedKey keyConfig;

    private SaplingItem() {}

    public static void init(Plugin plugin) {
        keyId = new NamespacedKey(plugin, "sapling_id");
        keyConfig = new NamespacedKey(plugin, "tree_config");
    }

    public static ItemStack create() {
        ItemStack item = new ItemStack(Material.OAK_SAPLING);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(text("Magic Sapling", NamedTextColor.LIGHT_PURPLE).decorate(TextDecoration.BOLD));
        meta.setEnchantmentGlintOverride(true);
        // The id lets this exact sapling be found again later.
        meta.getPersistentDataContainer().set(keyId, PersistentDataType.STRING, UUID.randomUUID().toString());
        item.setItemMeta(meta);
        // writeConfig fetches the item meta again, so the setItemMeta call above must come first
        // or the id just written would not be in the meta it saves.
        writeConfig(item, TreeConfig.defaults());
        return item;
    }

    public static boolean isSapling(ItemStack item) {
        return item != null && item.hasItemMeta()
                && item.getItemMeta().getPersistentDataContainer().has(keyId, PersistentDataType.STRING);
    }

    /**
     * Expects an item with meta, as isSapling checks; returns null when the id key is absent, and
     * UUID.fromString throws if the stored text is not a valid UUID.
     */
    public static UUID id(ItemStack item) {
        String raw = item.getItemMeta().getPersistentDataContainer().get(keyId, PersistentDataType.STRING);
        return raw == null ? null : UUID.fromString(raw);
    }

    public static TreeConfig readConfig(ItemStack item) {
        String raw = item.getItemMeta().getPersistentDataContainer().get(keyConfig, PersistentDataType.STRING);
        // A sapling whose config key is missing behaves as if it held the defaults.
        return raw == null ? TreeConfig.defaults() : TreeConfig.deserialize(raw);
    }

    /**
     * Replaces the whole lore each time, so what the player reads always matches the config just
     * stored.
     */
    public static void writeConfig(ItemStack item, TreeConfig config) {
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(keyConfig, PersistentDataType.STRING, config.serialize());

        List<Component> lore = new ArrayList<>();
        lore.add(text("Type: ", NamedTextColor.GRAY)
                .append(text(config.type.displayName(), NamedTextColor.GREEN)));
        lore.add(text("Trunk: ", NamedTextColor.GRAY)
                .append(text(pretty(config.trunk), NamedTextColor.GREEN)));
        lore.add(text("Height: ", NamedTextColor.GRAY)
                .append(text(config.height + "  ", NamedTextColor.GREEN))
                .append(text("Width: ", NamedTextColor.GRAY))
                .append(text(String.valueOf(config.width), NamedTextColor.GREEN)));
        // Only spray mode shows its parameters; radius 10 and density 40 give " (radius 10,
        // density 40%)".
        String modeDetail = config.mode == PlacementMode.SPRAY
                ? " (radius " + config.sprayRadius + ", density " + config.sprayDensity + "%)" : "";
        lore.add(text("Placement: ", NamedTextColor.GRAY)
                .append(text(config.mode.displayName() + modeDetail, NamedTextColor.GREEN)));
        lore.add(text("Ground filter: ", NamedTextColor.GRAY)
                .append(text(config.filterEnabled ? pretty(config.filterMaterial) : "off", NamedTextColor.GREEN)));

        StringBuilder leafSummary = new StringBuilder();
        // Null leaf slots are skipped; entries Oak Leaves 70 and Birch Leaves 30 with airPercent
        // 10 build "Oak Leaves 70%, Birch Leaves 30%, Air 10%", and no entries with zero air show
        // "none".
        for (TreeConfig.LeafEntry entry : config.leaves) {
            if (entry == null) {
                continue;
            }
            if (!leafSummary.isEmpty()) {
                leafSummary.append(", ");
            }
            leafSummary.append(pretty(entry.material)).append(" ").append(entry.percent).append("%");
        }
        if (config.airPercent > 0) {
            if (!leafSummary.isEmpty()) {
                leafSummary.append(", ");
            }
            leafSummary.append("Air ").append(config.airPercent).append("%");
        }
        lore.add(text("Leaves: ", NamedTextColor.GRAY)
                .append(text(leafSummary.isEmpty() ? "none" : leafSummary.toString(), NamedTextColor.GREEN)));

        lore.add(Component.empty());
        lore.add(text("Left-click: configure", NamedTextColor.YELLOW));
        lore.add(text("Right-click: plant the tree", NamedTextColor.YELLOW));
        meta.lore(lore);
        item.setItemMeta(meta);
    }

    /** Finds (in the player's inventory or on their cursor) the sapling with the given id. */
    public static ItemStack findById(Player player, UUID id) {
        // Empty slots come back as null and fail isSapling; the inventory is searched before the
        // cursor, the first match wins, and null means the sapling is in neither place.
        for (ItemStack item : player.getInventory().getContents()) {
            if (isSapling(item) && id.equals(id(item))) {
                return item;
            }
        }
        ItemStack cursor = player.getItemOnCursor();
        if (isSapling(cursor) && id.equals(id(cursor))) {
            return cursor;
        }
        return null;
    }

    /** Pretty-prints a material name: OAK_LEAVES -> "Oak Leaves". */
    public static String pretty(Material material) {
        // "OAK_LEAVES" lowercases to "oak_leaves", splits into "oak" and "leaves", and each word
        // gets its first letter capitalised before being joined with a space.
        String[] words = material.name().toLowerCase().split("_");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (!sb.isEmpty()) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    /** Text in a colour with italics off, as item names and lore are shown. */
    public static Component text(String content, NamedTextColor color) {
        return Component.text(content, color).decoration(TextDecoration.ITALIC, false);
    }
}
