package xyz.zalvetec.treegen.listener;

import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

import xyz.zalvetec.treegen.config.PlacementMode;
import xyz.zalvetec.treegen.config.TreeConfig;
import xyz.zalvetec.treegen.gen.TreeGenerator;
import xyz.zalvetec.treegen.gui.TreeGui;
import xyz.zalvetec.treegen.history.HistoryManager;
import xyz.zalvetec.treegen.history.Snapshot;
import xyz.zalvetec.treegen.item.SaplingItem;

/** Opens the GUI on left-click and plants the magic sapling on right-click. */
public final class InteractListener implements Listener {

    /**
     * The same range limits the target ray and is shown in the error message.
     */
    private static final int MAX_TARGET_DISTANCE = 120;
    /** Safety bound on trees planted by one spray action. */
    private static final int MAX_SPRAY_TREES = 150;

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Handle the main hand only, so a single click never fires twice.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        ItemStack item = event.getItem();
        if (!SaplingItem.isSapling(item)) {
            return;
        }
        // A sapling must never be planted as a real block.
        event.setCancelled(true);
        Player player = event.getPlayer();
        Action action = event.getAction();
        if (action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK) {
            // The GUI gets the sapling's id and a config read from it, not the stack itself.
            new TreeGui(SaplingItem.id(item), SaplingItem.readConfig(item)).open(player);
        } else if (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) {
            plantTrees(player, item);
        }
    }

    private void plantTrees(Player player, ItemStack item) {
        Block target = player.getTargetBlockExact(MAX_TARGET_DISTANCE, FluidCollisionMode.NEVER);
        if (target == null) {
            player.sendMessage(Component.text("No block in sight (range: "
                    + MAX_TARGET_DISTANCE + " blocks).", NamedTextColor.RED));
            return;
        }
        TreeConfig config = SaplingItem.readConfig(item);
        // This is refused only when there are no leaf entries and air is 90% or more.
        if (!config.hasLeaves() && config.airPercent >= 90) {
            player.sendMessage(Component.text("Configure at least one leaf type (left-click).", NamedTextColor.RED));
            return;
        }

        // One snapshot covers the whole action and is pushed as a single history entry. The early
        // returns below push nothing.
        Snapshot snapshot = new Snapshot(player.getWorld());
        Component message;
        if (config.mode == PlacementMode.SPRAY) {
            int trees = spray(config, target, snapshot);
            if (trees == 0) {
                player.sendMessage(Component.text("No valid spot within the area.", NamedTextColor.RED));
                return;
            }
            // The count never goes above MAX_SPRAY_TREES, so reaching it means the cap stopped the
            // spray.
            String cap = trees >= MAX_SPRAY_TREES ? " — capped at " + MAX_SPRAY_TREES + " trees" : "";
            if (snapshot.isFull()) {
                cap += " — per-action block limit reached";
            }
            message = Component.text("Spray: " + trees + " trees planted! ", NamedTextColor.GREEN)
                    .append(Component.text("(" + snapshot.size() + " blocks" + cap + ")", NamedTextColor.GRAY));
        } else {
            // Only the clicked block itself is checked.
            if (isTreeBlock(target.getType())) {
                player.sendMessage(Component.text("You can't plant a tree on another tree.", NamedTextColor.RED));
                return;
            }
            if (config.filterEnabled && target.getType() != config.filterMaterial) {
                player.sendMessage(Component.text("Ground filter: trees can only be planted on "
                        + SaplingItem.pretty(config.filterMaterial) + ".", NamedTextColor.RED));
                return;
            }
            // Place the trunk on top of the block that was clicked.
            int placed = TreeGenerator.generate(config, target.getLocation().add(0, 1, 0), snapshot);
            String cap = snapshot.isFull() ? " — block limit reached, tree incomplete" : "";
            message = Component.text(config.type.displayName() + " tree planted! ", NamedTextColor.GREEN)
                    .append(Component.text("(" + placed + " blocks" + cap + ")", NamedTextColor.GRAY));
        }

        HistoryManager.push(player, snapshot);

        // This is the centre of the block above the target, where the trunk starts.
        Location base = target.getLocation().add(0.5, 1.5, 0.5);
        player.playSound(base, Sound.BLOCK_AZALEA_PLACE, 1f, 0.8f);
        player.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, base, 20, 1.2, 1.2, 1.2);
        player.sendMessage(message.append(
                Component.text("  /tg undo to revert.", NamedTextColor.DARK_GRAY)));
    }

    /**
     * Plants trees on a jittered grid within the spray radius; the density
     * sets the grid spacing.
     *
     * @return the number of trees planted
     */
    private int spray(TreeConfig config, Block target, Snapshot snapshot) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        World world = target.getWorld();
        int radius = config.sprayRadius;
        // Density is read as a percentage: 50 gives a spacing of 4 blocks, 100 gives 2, and 10
        // gives 20. The spacing is never below 2.
        int spacing = Math.max(2, (int) Math.round(200.0 / config.sprayDensity));
        // Each tree moves up to this many blocks on each axis. Spacing 4 gives jitter 1, spacing 9
        // gives 3.
        int jitter = Math.max(1, spacing / 3);
        // The grid passes through dx = 0, so the target itself is a grid point. For radius 10 and
        // spacing 4, start is -8, giving -8, -4, 0, 4, 8.
        int start = -(radius / spacing) * spacing;

        int count = 0;
        for (int dx = start; dx <= radius; dx += spacing) {
            for (int dz = start; dz <= radius; dz += spacing) {
                // The circle test uses the grid point before jitter, so a tree can land up to
                // jitter blocks outside the radius.
                if (dx * dx + dz * dz > radius * radius) {
                    continue; // grid corner outside the circle
                }
                // The limits are checked before each tree, so a tree already started runs to
                // completion even if it fills the snapshot.
                if (count >= MAX_SPRAY_TREES || snapshot.isFull()) {
                    return count;
                }
                int x = target.getX() + dx + rng.nextInt(-jitter, jitter + 1);
                int z = target.getZ() + dz + rng.nextInt(-jitter, jitter + 1);
                // A spot with no valid ground is skipped and not counted.
                Location base = findGround(world, x, z, target.getY(), config, snapshot);
                if (base != null) {
                    TreeGenerator.generate(config, base, snapshot);
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Vertical column search: finds the topmost solid block within reach of
     * {@code nearY} and returns the open block above it — or null when that
     * block is a tree part, the block above is occupied, the ground doesn't
     * match the filter, or an earlier spray tree blocks the spot.
     */
    private Location findGround(World world, int x, int z, int nearY, TreeConfig config, Snapshot snapshot) {
        // The search spans 12 blocks either side of the target's height. The top is clipped so the
        // block above stays inside the world.
        int top = Math.min(nearY + 12, world.getMaxHeight() - 2);
        int bottom = Math.max(nearY - 12, world.getMinHeight());
        for (int y = top; y >= bottom; y--) {
            Block ground = world.getBlockAt(x, y, z);
            // Only the topmost solid block is judged. If it fails any check, the column is
            // rejected rather than searched lower.
            if (ground.isSolid()) {
                Block above = world.getBlockAt(x, y + 1, z);
                if (!above.getType().isAir() && !above.isReplaceable()) {
                    return null;
                }
                if (isTreeBlock(ground.getType()) || snapshot.wasChanged(x, y, z)) {
                    return null;
                }
                if (config.filterEnabled && ground.getType() != config.filterMaterial) {
                    return null;
                }
                // Reject spots where the trunk would punch into an earlier tree.
                if (columnBlocked(world, x, y + 1, z, Math.min(32, config.height + 6), snapshot)) {
                    return null;
                }
                return above.getLocation();
            }
        }
        return null;
    }

    /** True when any vertical block from baseY to baseY + scan is a tree part or already changed by this action. */
    private boolean columnBlocked(World world, int x, int baseY, int z, int scan, Snapshot snapshot) {
        // The scan is clipped at the highest buildable y.
        int limit = Math.min(baseY + scan, world.getMaxHeight() - 1);
        for (int y = baseY; y <= limit; y++) {
            if (isTreeBlock(world.getBlockAt(x, y, z).getType()) || snapshot.wasChanged(x, y, z)) {
                return true;
            }
        }
        return false;
    }

    /** True for logs and leaves. */
    private static boolean isTreeBlock(Material type) {
        return Tag.LOGS.isTagged(type) || Tag.LEAVES.isTagged(type);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // History is handed to expireLater rather than cleared at once.
        HistoryManager.expireLater(event.getPlayer().getUniqueId());
    }

    /** Defensive: cancel placing the sapling as a block, wherever the input slips through. */
    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        if (SaplingItem.isSapling(event.getItemInHand())) {
            event.setCancelled(true);
        }
    }

    /** No block can be broken while holding the sapling in the main hand. */
    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        if (SaplingItem.isSapling(event.getPlayer().getInventory().getItemInMainHand())) {
            event.setCancelled(true);
        }
    }
}
