// Stand-in for a Paper server (part of the stand-in for Paper's API), used to run the plugin here.
package standin;

import java.util.Objects;

import org.bukkit.Axis;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Orientable;
import org.bukkit.block.data.type.Leaves;

/** A block state, equal to another by material and state. */
class StandInBlockData implements BlockData {

    private final Material material;
    Axis axis;
    boolean persistent;

    StandInBlockData(Material material) {
        this.material = material;
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public StandInBlockData clone() {
        try {
            return (StandInBlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInBlockData that && material == that.material && axis == that.axis
                && persistent == that.persistent;
    }

    @Override
    public int hashCode() {
        return Objects.hash(material, axis, persistent);
    }

    /** A log: lies along an axis. */
    static final class Log extends StandInBlockData implements Orientable {

        Log(Material material) {
            super(material);
            axis = Axis.Y;
        }

        @Override
        public void setAxis(Axis value) {
            axis = value;
        }
    }

    /** Leaves: persistent or not. */
    static final class Leaf extends StandInBlockData implements Leaves {

        Leaf(Material material) {
            super(material);
        }

        @Override
        public void setPersistent(boolean value) {
            persistent = value;
        }
    }
}
