/*
 * Shows one magic sapling's settings as a 27-slot chest and edits them in place. Opening renders
 * every setting into its slot. The nested listener cancels each click in such a chest and passes
 * it to click, which looks the sapling up by id in the player's inventory and lets change step the
 * clicked setting in the shared TreeConfig. It then writes the whole config back into the sapling
 * and renders again. A left click steps forward or up, a right click back or down, and shift makes
 * numeric steps larger; if the sapling can no longer be found, the chest is closed and nothing
 * changes.
 */
package xyz.zalvetec.treegen.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import xyz.zalvetec.treegen.config.PlacementMode;
import xyz.zalvetec.treegen.config.TreeConfig;
import xyz.zalvetec.treegen.config.TreeType;
import xyz.zalvetec.treegen.item.SaplingItem;

/**
 * The magic sapling's settings as a chest: one item a setting. Left/right-click steps a value up/down
 * (shift for larger steps) or cycles a choice; every change is written into the sapling at once.
 */
public final class TreeGui implements InventoryHolder {

    /**
     * These are the chest slots of the settings: the top row holds slots 1 to 7, and the third row
     * starts at 18.
     */
    private static final int TYPE = 1;
    private static final int TRUNK = 2;
    private static final int HEIGHT = 3;
    private static final int WIDTH = 4;
    private static final int MODE = 5;
    private static final int RADIUS = 6;
    private static final int DENSITY = 7;
    /**
     * Leaf slot i sits at 19 + i, so the four default slots use 19 to 22.
     */
    private static final int FIRST_LEAF = 19;
    private static final int AIR = 24;
    private static final int FILTER = 25;

    /** Ground blocks the filter cycles through; null is "off". */
    private static final List<Material> GROUNDS =
            Arrays.asList(null, Material.GRASS_BLOCK, Material.DIRT, Material.SAND, Material.STONE);
    /**
     * Built once when the class loads, from every Material the tag marks.
     */
    private static final List<Material> LOGS = tagged(Tag.LOGS, false);
    /** Leaf slot choices; null is an empty slot. */
    private static final List<Material> LEAVES = tagged(Tag.LEAVES, true);

    /**
     * Only the id is kept; each click looks the sapling up afresh, so a moved item is still found.
     */
    private final UUID saplingId;
    /**
     * Mutated by every click and written back whole, so it stays the source of truth for this
     * chest.
     */
    private final TreeConfig config;
    /**
     * Its holder is this GUI, which is how ClickListener tells these chests from others.
     */
    private final Inventory inventory =
            Bukkit.createInventory(this, 27, Component.text("Tree Settings", NamedTextColor.DARK_GREEN));

    public TreeGui(UUID saplingId, TreeConfig config) {
        this.saplingId = saplingId;
        this.config = config;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void open(Player player) {
        // Fills the slots before showing them, so the chest never opens empty.
        render();
        player.openInventory(inventory);
    }

    /** Applies a click to the sapling with this GUI's id; closes the GUI when the sapling is gone. */
    private void click(Player player, int slot, ClickType click) {
        ItemStack sapling = SaplingItem.findById(player, saplingId);
        if (sapling == null) {
            player.closeInventory();
            return;
        }
        // Nothing is written or redrawn for a click on a slot with no setting.
        if (change(slot, click.isRightClick() ? -1 : 1, click.isShiftClick())) {
            SaplingItem.writeConfig(sapling, config);
            render();
        }
    }

    /** @return false when the slot holds no setting */
    private boolean change(int slot, int direction, boolean shift) {
        // Shift turns a 1-step into 5 for sizes and radius and into 10 for percentages, e.g.
        // shift-right on height 12 gives 7.
        int big = shift ? 5 : 1;
        int percentStep = shift ? 10 : 1;
        switch (slot) {
            case TYPE -> config.type = cycle(List.of(TreeType.values()), config.type, direction);
            case TRUNK -> config.trunk = cycle(LOGS, config.trunk, direction);
            // Clamped, not wrapped: height 126 with shift-left gives 131, which is kept at 128.
            case HEIGHT -> config.height = clamp(config.height + direction * big, 3, 128);
            case WIDTH -> config.width = clamp(config.width + direction * big, 2, 64);
            case MODE -> config.mode = cycle(List.of(PlacementMode.values()), config.mode, direction);
            case RADIUS -> config.sprayRadius = clamp(config.sprayRadius + direction * big, 1, 64);
            case DENSITY -> config.sprayDensity = clamp(config.sprayDensity + direction * percentStep, 1, 100);
            case AIR -> config.airPercent = clamp(config.airPercent + direction * percentStep, 0, 100);
            case FILTER -> {
                // Filter off is looked up as the null entry at index 0. Left from off gives
                // GRASS_BLOCK, left from STONE wraps back to off, and turning the filter off keeps
                // the last ground material.
                Material ground = cycle(GROUNDS, config.filterEnabled ? config.filterMaterial : null, direction);
                config.filterEnabled = ground != null;
                if (ground != null) {
                    config.filterMaterial = ground;
                }
            }
            default -> {
                int leaf = slot - FIRST_LEAF;
                // Slots that hold no setting, such as 0, 8 or 23, end here. So do raw slots 27 and
                // up in the player's own inventory (27 - 19 = 8, past the four leaves).
                if (leaf < 0 || leaf >= config.leaves.length) {
                    return false;
                }
                changeLeaf(leaf, direction, shift);
            }
        }
        return true;
    }

    /** Plain click: next/previous leaf material (or empty); shift-click: its share up/down by 10. */
    private void changeLeaf(int index, int direction, boolean shift) {
        TreeConfig.LeafEntry entry = config.leaves[index];
        if (shift) {
            if (entry != null) {
                // Shift on an empty slot changes nothing; shares stay within 0 to 100, and the
                // other slots are not rebalanced.
                entry.percent = clamp(entry.percent + direction * 10, 0, 100);
            }
            return;
        }
        // An empty slot is looked up as null, the first entry of LEAVES, so one left click picks
        // the first tagged leaf.
        Material material = cycle(LEAVES, entry == null ? null : entry.material, direction);
        if (material == null) {
            config.leaves[index] = null;
        } else if (entry == null) {
            // A newly filled slot starts at a 50% share.
            config.leaves[index] = new TreeConfig.LeafEntry(material, 50);
        } else {
            entry.material = material;
        }
    }

    private void render() {
        // Every slot is redrawn on each render, so the icons always match config.
        put(TYPE, Material.OAK_SAPLING, "Tree type", config.type.displayName(), "Left/right-click: next/previous");
        put(TRUNK, config.trunk, "Trunk", SaplingItem.pretty(config.trunk), "Left/right-click: next/previous log");
        put(HEIGHT, Material.LADDER, "Height", String.valueOf(config.height), "Left/right-click: +1/-1",
                "Shift-click: +5/-5");
        put(WIDTH, Material.SCAFFOLDING, "Width", String.valueOf(config.width), "Left/right-click: +1/-1",
                "Shift-click: +5/-5");
        put(MODE, Material.BONE_MEAL, "Placement", config.mode.displayName(), "Click: single tree or spray");
        put(RADIUS, Material.COMPASS, "Spray radius", String.valueOf(config.sprayRadius), "Left/right-click: +1/-1",
                "Shift-click: +5/-5");
        put(DENSITY, Material.WHEAT_SEEDS, "Spray density", config.sprayDensity + "%", "Left/right-click: +1/-1",
                "Shift-click: +10/-10");
        put(AIR, Material.GLASS, "Air gaps", config.airPercent + "%", "Left/right-click: +1/-1",
                "Shift-click: +10/-10");
        put(FILTER, config.filterEnabled ? config.filterMaterial : Material.BARRIER, "Ground filter",
                config.filterEnabled ? SaplingItem.pretty(config.filterMaterial) : "off",
                "Left/right-click: next/previous ground, or off");
        for (int i = 0; i < config.leaves.length; i++) {
            TreeConfig.LeafEntry entry = config.leaves[i];
            put(FIRST_LEAF + i, entry == null ? Material.GLASS_PANE : entry.material, "Leaves " + (i + 1),
                    entry == null ? "empty" : SaplingItem.pretty(entry.material) + " " + entry.percent + "%",
                    "Left/right-click: next/previous, or empty", "Shift-click: share +10/-10");
        }
    }

    private void put(int slot, Material icon, String name, String value, String... hints) {
        // A new item is built each time, replacing whatever the slot held.
        ItemStack item = new ItemStack(icon);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(SaplingItem.text(name, NamedTextColor.GOLD));
        List<Component> lore = new ArrayList<>();
        lore.add(SaplingItem.text("Now: ", NamedTextColor.GRAY).append(SaplingItem.text(value, NamedTextColor.GREEN)));
        for (String hint : hints) {
            lore.add(SaplingItem.text(hint, NamedTextColor.YELLOW));
        }
        meta.lore(lore);
        item.setItemMeta(meta);
        inventory.setItem(slot, item);
    }

    /** The option {@code direction} steps away from {@code current}, wrapping around. */
    private static <T> T cycle(List<T> options, T current, int direction) {
        // floorMod keeps the index in range: from index 0, going back gives size - 1. A value not
        // in the list has index -1, so forward lands on 0.
        return options.get(Math.floorMod(options.indexOf(current) + direction, options.size()));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Every material in the tag, after a null when {@code withNone}. */
    private static List<Material> tagged(Tag<Material> tag, boolean withNone) {
        List<Material> materials = new ArrayList<>();
        if (withNone) {
            materials.add(null);
        }
        // Scans every Material; with withNone, the null comes first, at index 0.
        for (Material material : Material.values()) {
            if (tag.isTagged(material)) {
                materials.add(material);
            }
        }
        return materials;
    }

    /** Hands clicks in a TreeGui to it; nothing in its view moves. */
    public static final class ClickListener implements Listener {

        @EventHandler
        public void onClick(InventoryClickEvent event) {
            if (event.getInventory().getHolder() instanceof TreeGui gui && event.getWhoClicked() instanceof Player player) {
                // Cancelled before handling, so no item can be taken out of or put into the chest.
                event.setCancelled(true);
                gui.click(player, event.getRawSlot(), event.getClick());
            }
        }
    }
}
