// Stand-in for a Paper server (part of the stand-in for Paper's API), used to run the plugin here.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plugin named by plugin.yml into a flat world with one player, then plays that player
 * from typed lines, one action a line, printing what the player would see.
 */
public final class StandInServer implements Server, BukkitScheduler, PluginManager, ItemFactory {

    /** How far a player can reach to click a block. */
    private static final int REACH = 5;

    private final PrintStream out;
    private final StandInWorld world = new StandInWorld();
    private final StandInPlayer player;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private boolean online = true;
    private long tick;

    private StandInServer(PrintStream out) {
        this.out = out;
        this.player = new StandInPlayer(world, out);
    }

    /** Starts a server: reads plugin.yml, creates its main class, binds its commands and enables it. */
    @SuppressWarnings("unchecked")
    public static StandInServer start(PrintStream out) throws ReflectiveOperationException, IOException {
        StandInServer server = new StandInServer(out);
        Bukkit.setServer(server);
        Map<String, Object> description;
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        declared.forEach((name, props) -> server.commands.put(name, new PluginCommand((String) props.get("usage"))));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init((String) description.get("name"));
        plugin.onEnable();
        return server;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
                server.perform(line.trim());
            }
        }
    }

    public StandInWorld world() {
        return world;
    }

    public StandInPlayer player() {
        return player;
    }

    /** Performs one typed action (see README). */
    public void perform(String line) {
        String[] words = line.split("\\s+");
        if (!online && !words[0].equals("join") && !words[0].equals("wait")) {
            out.println("The player is offline.");
            return;
        }
        switch (words[0]) {
            case "look" -> player.lookAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                    Integer.parseInt(words[3]));
            case "left" -> interact(Action.LEFT_CLICK_AIR, Action.LEFT_CLICK_BLOCK);
            case "right" -> interact(Action.RIGHT_CLICK_AIR, Action.RIGHT_CLICK_BLOCK);
            case "click" -> click(Integer.parseInt(words[1]), line.contains("right"), line.contains("shift"));
            case "inv" -> {
                Inventory shown = player.getOpenInventory() != null ? player.getOpenInventory() : player.getInventory();
                for (int slot = 0; slot < shown.getSize(); slot++) {
                    if (shown.getItem(slot) != null) {
                        out.println(slot + ": " + describe(shown.getItem(slot)));
                    }
                }
            }
            case "held" -> out.println(describe(player.getInventory().getItemInMainHand()));
            case "drop" -> player.getInventory().setItem(0, null);
            case "set" -> world.getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                    Integer.parseInt(words[3])).setBlockData(createBlockData(Material.valueOf(words[4])), false);
            case "blocks" -> out.println("changed: " + world.changes());
            case "place", "break" -> placeOrBreak(words[0].equals("place"));
            case "quit" -> {
                player.closeInventory();
                online = false;
                callEvent(new PlayerQuitEvent(player));
            }
            case "join" -> online = true;
            case "wait" -> passTicks(Long.parseLong(words[1]));
            default -> {
                if (line.startsWith("/")) {
                    command(player, line.substring(1));
                } else {
                    out.println("Unknown action: " + line);
                }
            }
        }
    }

    /** Runs a command line (without its slash) as the sender; a false result shows the usage. */
    public void command(CommandSender sender, String line) {
        String[] words = line.split("\\s+");
        PluginCommand command = commands.get(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
        } else if (!command.getExecutor().onCommand(sender, command, words[0],
                Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(Component.text(command.getUsage().replace("<command>", words[0])));
        }
    }

    private void interact(Action air, Action atBlock) {
        Block target = player.getTargetBlockExact(REACH, FluidCollisionMode.NEVER);
        ItemStack held = player.getInventory().getItemInMainHand();
        callEvent(new PlayerInteractEvent(player, target == null ? air : atBlock,
                held.getType().isAir() ? null : held, EquipmentSlot.HAND));
    }

    private void click(int slot, boolean right, boolean shift) {
        Inventory top = player.getOpenInventory();
        if (top == null) {
            out.println("No inventory is open.");
            return;
        }
        ClickType type = right ? (shift ? ClickType.SHIFT_RIGHT : ClickType.RIGHT)
                : (shift ? ClickType.SHIFT_LEFT : ClickType.LEFT);
        InventoryClickEvent event = new InventoryClickEvent(player, top, slot, type);
        callEvent(event);
        if (event.isCancelled()) {
            out.println("(click cancelled)");
        } else if (slot < top.getSize() && player.getItemOnCursor() == null) {
            // Picks the item up only when the click is not cancelled and the cursor is empty;
            // otherwise nothing moves.
            player.setItemOnCursor(top.getItem(slot));
            top.setItem(slot, null);
        }
    }

    private void placeOrBreak(boolean place) {
        Block target = player.getTargetBlockExact(REACH, FluidCollisionMode.NEVER);
        if (target == null) {
            out.println("No block in reach.");
            return;
        }
        ItemStack held = player.getInventory().getItemInMainHand();
        Cancellable event = place ? new BlockPlaceEvent(held) : new BlockBreakEvent(player);
        callEvent(event);
        if (event.isCancelled()) {
            out.println((place ? "Place" : "Break") + " cancelled.");
            return;
        }
        Block changed = place ? world.getBlockAt(target.getX(), target.getY() + 1, target.getZ()) : target;
        changed.setBlockData(createBlockData(place ? held.getType() : Material.AIR), false);
        out.println((place ? "Placed " : "Broke ") + (place ? held.getType() : target.getType()) + ".");
    }

    /** Name (with "(glint)") and lore lines of an item, as plain text. */
    private static String describe(ItemStack item) {
        if (!item.hasItemMeta()) {
            return item.getType().name();
        }
        ItemMeta meta = item.getItemMeta();
        StringBuilder text = new StringBuilder(meta.displayName() == null ? item.getType().name() : plain(meta.displayName()));
        if (Boolean.TRUE.equals(meta.getEnchantmentGlintOverride())) {
            text.append(" (glint)");
        }
        if (meta.lore() != null) {
            meta.lore().forEach(line -> text.append("\n    ").append(plain(line)));
        }
        return text.toString();
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** Hands an event to every registered listener method that takes its type. */
    private void callEvent(Object event) {
        // Calls listeners in registration order and ignores handler priority and ignoreCancelled,
        // unlike Bukkit, which sorts handlers by priority and can skip cancelled events.
        for (Listener listener : List.copyOf(listeners)) {
            // Only public methods are found, since getMethods lists no others, whereas Bukkit also
            // registers non-public handler methods.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException("Listener failed on " + event, e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /** Lets ticks pass, running the tasks that fall due in order. */
    private void passTicks(long ticks) {
        long end = tick + ticks;
        while (true) {
            Task next = tasks.stream().filter(task -> task.due <= end)
                    .min(Comparator.comparingLong(task -> task.due)).orElse(null);
            if (next == null) {
                break;
            }
            tasks.remove(next);
            tick = next.due;
            next.run.run();
        }
        tick = end;
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable run, long delayTicks) {
        // Ignores the plugin. The task runs only when a wait action moves the tick count past its
        // due tick, not on a running clock.
        Task task = new Task(tick + delayTicks, run);
        tasks.add(task);
        return task;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Keeps the listener whatever the plugin is, with no check that the plugin is enabled, as
        // Bukkit makes.
        listeners.add(listener);
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Player getPlayer(UUID id) {
        return online && player.getUniqueId().equals(id) ? player : null;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // Ignores the title and accepts any size, unlike Bukkit, which rejects a chest size that
        // is not a multiple of 9.
        return new StandInInventory(size, owner);
    }

    @Override
    public BlockData createBlockData(Material material) {
        if (Tag.LOGS.isTagged(material)) {
            return new StandInBlockData.Log(material);
        }
        return Tag.LEAVES.isTagged(material) ? new StandInBlockData.Leaf(material) : new StandInBlockData(material);
    }

    @Override
    public ItemFactory getItemFactory() {
        return this;
    }

    @Override
    public ItemMeta getItemMeta(Material material) {
        // Gives a fresh empty meta for every material, AIR included, where Paper's item factory
        // gives null for AIR.
        return new StandInItemMeta();
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /** A task waiting for its tick. */
    private record Task(long due, Runnable run) implements BukkitTask {
    }
}
