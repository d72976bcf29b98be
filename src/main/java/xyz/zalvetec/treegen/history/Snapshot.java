package xyz.zalvetec.treegen.history;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

/**
 * Compact record of the blocks changed by one action, sufficient to undo AND
 * redo: per entry a packed position plus palette ids for the before/after
 * {@link BlockData}.
 *
 * <p>Positions pack into one long, block states share a palette, and the
 * arrays are trimmed to size on compact.
 */
public final class Snapshot {

    /** An action stops changing blocks after this many. */
    public static final int MAX_ACTION_BLOCKS = 2_000_000;

    private static final int INITIAL_CAPACITY = 1024;

    private final World world;

    private long[] positions;
    private short[] before;
    private short[] after;
    private int count;

    private final List<BlockData> palette = new ArrayList<>();
    private Map<BlockData, Short> paletteIndex = new HashMap<>();
    /** Packed positions already recorded. Dropped after compact. */
    private Set<Long> touched = new HashSet<>();

    public Snapshot(World world) {
        this.world = world;
        this.positions = new long[INITIAL_CAPACITY];
        this.before = new short[INITIAL_CAPACITY];
        this.after = new short[INITIAL_CAPACITY];
    }

    /** True once the per-action cap is reached — callers should stop generating. */
    public boolean isFull() {
        return count >= MAX_ACTION_BLOCKS;
    }

    /** Records the change (first seen state = before, last set = after) and applies it. */
    public void set(Block block, BlockData newData) {
        if (isFull()) {
            return;
        }
        if (count == positions.length) {
            grow();
        }
        long packed = pack(block.getX(), block.getY(), block.getZ());
        positions[count] = packed;
        before[count] = paletteId(block.getBlockData());
        after[count] = paletteId(newData);
        count++;
        touched.add(packed);
        // Applied without physics updates.
        block.setBlockData(newData, false);
    }

    /** True if this action already recorded a change at the position. */
    public boolean wasChanged(int x, int y, int z) {
        return touched != null && touched.contains(pack(x, y, z));
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public int size() {
        return count;
    }

    /** Restores every block to its recorded previous state. */
    public void undo() {
        for (int i = count - 1; i >= 0; i--) {
            apply(positions[i], palette.get(before[i]));
        }
    }

    /** Re-applies the recorded new state of every block. */
    public void redo() {
        for (int i = 0; i < count; i++) {
            apply(positions[i], palette.get(after[i]));
        }
    }

    /** Trims internal buffers and drops the build-time-only indexes. */
    void compact() {
        positions = Arrays.copyOf(positions, count);
        before = Arrays.copyOf(before, count);
        after = Arrays.copyOf(after, count);
        paletteIndex = null;
        touched = null;
    }

    private void apply(long packed, BlockData data) {
        world.getBlockAt(unpackX(packed), unpackY(packed), unpackZ(packed))
                .setBlockData(data, false);
    }

    private short paletteId(BlockData data) {
        Short existing = paletteIndex.get(data);
        if (existing != null) {
            return existing;
        }
        short id = (short) palette.size();
        palette.add(data);
        paletteIndex.put(data, id);
        return id;
    }

    private void grow() {
        int newCapacity = positions.length * 2;
        positions = Arrays.copyOf(positions, newCapacity);
        before = Arrays.copyOf(before, newCapacity);
        after = Arrays.copyOf(after, newCapacity);
    }

    // Packing: 26 bits x, 26 bits z, 12 bits y; each is sign-extended on unpack.
    private static long pack(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38)
                | ((long) (z & 0x3FFFFFF) << 12)
                | (y & 0xFFF);
    }

    private static int unpackX(long p) {
        return (int) (p >> 38);
    }

    private static int unpackZ(long p) {
        return (int) ((p << 26) >> 38);
    }

    private static int unpackY(long p) {
        return (int) ((p << 52) >> 52);
    }
}
