// Stand-in for a Paper server (part of the stand-in for Paper's API), used to run the plugin here.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** An item's metadata; clones copy the stored data too. */
final class StandInItemMeta implements ItemMeta {

    private Component displayName;
    private List<Component> lore;
    private Boolean glint;
    private final Data data = new Data();

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component name) {
        displayName = name;
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lines) {
        lore = lines == null ? null : new ArrayList<>(lines);
    }

    @Override
    public Boolean getEnchantmentGlintOverride() {
        return glint;
    }

    @Override
    public void setEnchantmentGlintOverride(Boolean override) {
        glint = override;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public StandInItemMeta clone() {
        StandInItemMeta copy = new StandInItemMeta();
        copy.displayName = displayName;
        copy.lore(lore);
        copy.glint = glint;
        copy.data.values.putAll(data.values);
        return copy;
    }

    /** Values by key. */
    private static final class Data implements PersistentDataContainer {

        private final Map<NamespacedKey, Object> values = new HashMap<>();

        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            // Stores the value as given, ignoring the data type, where a server converts it to the
            // type's primitive form.
            values.put(key, value);
        }

        @Override
        public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
            return type.getComplexType().isInstance(values.get(key));
        }

        @Override
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            Object value = values.get(key);
            return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
        }
    }
}
