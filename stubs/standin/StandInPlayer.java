// Stand-in for a Paper server (part of the stand-in for Paper's API), used to run the plugin here.
package standin;

import java.io.PrintStream;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

/** The one player, standing at (0.5, 65, 0.5); every chat message is printed as plain text. */
public final class StandInPlayer implements Player {

    private static final double EYE_HEIGHT = 1.62;

    private final UUID id = UUID.randomUUID();
    private final StandInWorld world;
    private final PrintStream out;
    private final StandInInventory inventory = new StandInInventory(36, null);
    private final Vector eye = new Vector(0.5, StandInWorld.GROUND + 1 + EYE_HEIGHT, 0.5);
    private Vector direction = new Vector(1, 0, 0);
    private ItemStack cursor;
    private Inventory open;

    StandInPlayer(StandInWorld world, PrintStream out) {
        this.world = world;
        this.out = out;
    }

    /** Turns to face the middle of the top of block (x, y, z). */
    public void lookAt(int x, int y, int z) {
        direction = new Vector(x + 0.5, y + 1, z + 0.5).subtract(eye).normalize();
    }

    /** The inventory open on screen, or null. */
    public Inventory getOpenInventory() {
        return open;
    }

    void setItemOnCursor(ItemStack item) {
        cursor = item;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor;
    }

    @Override
    public InventoryView openInventory(Inventory inv) {
        open = inv;
        return () -> inv;
    }

    @Override
    public void closeInventory() {
        open = null;
    }

    /** Marches along the line of sight in small steps and returns the first block that is not air. */
    @Override
    public Block getTargetBlockExact(int maxDistance, FluidCollisionMode fluidCollisionMode) {
        for (double d = 0; d <= maxDistance; d += 0.01) {
            Vector at = direction.clone().multiply(d).add(eye);
            int y = (int) Math.floor(at.getY());
            if (y < world.getMinHeight() || y >= world.getMaxHeight()) {
                continue;
            }
            Block block = world.getBlockAt((int) Math.floor(at.getX()), y, (int) Math.floor(at.getZ()));
            if (!block.getType().isAir()) {
                return block;
            }
        }
        return null;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Nothing to hear here.
    }

    @Override
    public void sendMessage(Component message) {
        out.println(PlainTextComponentSerializer.plainText().serialize(message));
    }
}
