// Stand-in for a Paper server (part of the stand-in for Paper's API), used to run the plugin here.
package standin;

import java.util.HashMap;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Slots of items: a chest, or a player's inventory whose slot 0 is the main hand. */
public final class StandInInventory implements PlayerInventory {

    private final ItemStack[] items;
    private final InventoryHolder holder;

    StandInInventory(int size, InventoryHolder holder) {
        this.items = new ItemStack[size];
        this.holder = holder;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    @Override
    public ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int free = 0;
            while (free < items.length && items[free] != null) {
                free++;
            }
            if (free == items.length) {
                left.put(i, stacks[i]);
            } else {
                items[free] = stacks[i];
            }
        }
        return left;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ItemStack getItemInMainHand() {
        return items[0] == null ? new ItemStack(org.bukkit.Material.AIR) : items[0];
    }
}
