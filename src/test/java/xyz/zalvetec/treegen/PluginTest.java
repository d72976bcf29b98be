/*
 * Drives the plugin end to end through StandInServer, feeding it action strings and reading back
 * the text it prints to the player. Each test starts a fresh server in start, so world changes and
 * undo history never carry over from one test to the next. The run helper clears the captured
 * output before each batch, so an assertion only sees the text that batch produced. Tests check a
 * message first and then confirm it against the world's change map or against the config read back
 * from the held sapling.
 */
package xyz.zalvetec.treegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;
import xyz.zalvetec.treegen.config.PlacementMode;
import xyz.zalvetec.treegen.config.TreeConfig;
import xyz.zalvetec.treegen.config.TreeType;
import xyz.zalvetec.treegen.gui.TreeGui;
import xyz.zalvetec.treegen.item.SaplingItem;

/** The jobs, played through the plugin as the stand-in server loads it from plugin.yml. */
class PluginTest {

    /**
     * Collects everything the server prints; run resets it, so it holds the output of one batch of
     * actions at a time.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        server = StandInServer.start(new PrintStream(printed, true));
    }

    /** Performs the actions and returns what the player saw. */
    private String run(String... actions) {
        // Reset first, so output from setup or from an earlier batch is not counted.
        printed.reset();
        for (String action : actions) {
            server.perform(action);
        }
        return printed.toString();
    }

    private ItemStack held() {
        return server.player().getInventory().getItemInMainHand();
    }

    /**
     * changes() maps each material to a count, and summing the counts gives the total that is
     * compared with the block counts the plugin reports.
     */
    private int changedBlocks() {
        return server.world().changes().values().stream().mapToInt(Integer::intValue).sum();
    }

    @Test
    void giveThenPlantUndoAndRedo() {
        // With an empty history, redo must report that there is nothing to redo rather than fail.
        assertTrue(run("/tg redo").contains("Nothing to redo."));
        run("/tg give");
        assertTrue(SaplingItem.isSapling(held()));
        assertTrue(run("held").startsWith("Magic Sapling (glint)\n    Type: Oak\n"));

        // The block count in the message is captured so it can be compared with the world and with
        // the later undo message.
        Matcher planted = Pattern.compile("Oak tree planted! \\((\\d+) blocks\\)").matcher(run("look 4 64 0", "right"));
        assertTrue(planted.find());
        assertEquals(Integer.parseInt(planted.group(1)), changedBlocks());
        // Kept so the test can check that redo restores exactly the same materials and counts.
        Map<Material, Integer> tree = server.world().changes();
        assertTrue(tree.containsKey(Material.OAK_LOG) && tree.containsKey(Material.OAK_LEAVES));

        assertTrue(run("/tg undo").contains("Undone: " + planted.group(1) + " blocks changed."));
        assertEquals(Map.of(), server.world().changes());
        run("/tg redo");
        assertEquals(tree, server.world().changes());
        // The first undo empties the history, so the second one reports nothing and the output
        // ends with that line.
        assertTrue(run("/tg undo", "/tg undo").endsWith("Nothing to undo.\n"));
        assertEquals(Map.of(), server.world().changes());
    }

    @Test
    void commandRefusesConsoleAndShowsUsage() {
        StringBuilder console = new StringBuilder();
        // An anonymous sender that is not a Player acts as the console, and only sendMessage is
        // overridden, to capture the reply.
        server.command(new CommandSender() {
            @Override
            public void sendMessage(Component message) {
                console.append(message);
            }
        }, "tg give");
        assertTrue(console.toString().contains("Only players can use this command."));
        // Both a missing argument and an unknown one fall back to the usage text.
        assertEquals("/tg give|undo|redo\n", run("/tg"));
        assertEquals("/tg give|undo|redo\n", run("/tg plant"));
    }

    @Test
    void historyKeepsTenActionsAndANewOneDropsRedo() {
        run("/tg give", "left", "click 3 right shift", "click 3 right shift", "click 4 right shift");
        // Eleven trees go on a circle of radius 12 around the origin at angles 2πi/11, which puts
        // them about 6.8 blocks apart; for i = 0 the target is (12, 64, 0).
        for (int i = 0; i < 11; i++) {
            double angle = 2 * Math.PI * i / 11;
            run("look " + Math.round(12 * Math.cos(angle)) + " 64 " + Math.round(12 * Math.sin(angle)), "right");
        }
        // Ten undos succeed and the eleventh finds nothing, so the history keeps ten actions and
        // drops the oldest.
        for (int i = 0; i < 10; i++) {
            assertTrue(run("/tg undo").startsWith("Undone"));
        }
        assertTrue(run("/tg undo").contains("Nothing to undo."));
        // A redo is followed by a new planting, and that new action must clear what was left to
        // redo.
        run("/tg redo", "right");
        assertTrue(run("/tg redo").contains("Nothing to redo."));
    }

    @Test
    void plantingRefusals() {
        run("/tg give");
        // A look target at y 300 finds no block in sight, so planting is refused.
        assertTrue(run("look 0 300 0", "right").contains("No block in sight"));
        // The log the test sets at the target marks that spot as part of a tree.
        assertTrue(run("set 3 65 0 OAK_LOG", "look 3 65 0", "right").contains("can't plant a tree on another tree"));

        // Slot 25 toggles the ground filter, as the next assertion confirms.
        run("left", "click 25");
        assertTrue(SaplingItem.readConfig(held()).filterEnabled);
        assertTrue(run("set 0 64 5 STONE", "look 0 64 5", "right")
                .contains("Ground filter: trees can only be planted on Grass Block."));

        run("click 19 right");
        // Starting from the field's default of zero, nine shift-clicks on slot 24 reach the
        // asserted 90, which is ten per click.
        for (int i = 0; i < 9; i++) {
            run("click 24 shift");
        }
        assertEquals(90, SaplingItem.readConfig(held()).airPercent);
        assertTrue(run("look 6 64 2", "right").contains("Configure at least one leaf type"));
        // Only the two blocks the test set itself differ, so none of the refused attempts placed
        // anything.
        assertEquals(Map.of(Material.OAK_LOG, 1, Material.STONE, 1), server.world().changes());
    }

    @Test
    void sprayPlantsManyTreesWithinTheRadius() {
        // Slot 5 switches to spray mode, as asserted below, and the look at (3, 64, 0) sets the
        // spray centre.
        run("/tg give", "look 3 64 0", "left", "click 5", "click 4 right", "click 4 right");
        TreeConfig config = SaplingItem.readConfig(held());
        assertEquals(PlacementMode.SPRAY, config.mode);

        Matcher sprayed = Pattern.compile("Spray: (\\d+) trees planted!").matcher(run("right"));
        assertTrue(sprayed.find());
        assertTrue(Integer.parseInt(sprayed.group(1)) > 1);
        // A log may stand up to sprayRadius + 3 + width + 3 from the centre, with both values read
        // from the config after the clicks; with a radius of 12 and a width of 7 that would be 25.
        int reach = config.sprayRadius + 3 + config.width + 3;
        for (int x = -40; x <= 40; x++) {
            for (int z = -40; z <= 40; z++) {
                if (server.world().getBlockAt(x, 65, z).getType() == Material.OAK_LOG) {
                    // Comparing squared distances avoids a square root; the centre is at x 3, z 0.
                    assertTrue((x - 3) * (x - 3) + z * z <= reach * reach, "log at " + x + " " + z);
                }
            }
        }

        // After the undo, slot 25 turns the ground filter on, and then no spot in the area
        // qualifies.
        run("/tg undo", "click 25 right");
        assertTrue(run("right").contains("No valid spot within the area."));
    }

    @Test
    void historyExpiresOnlyWhileThePlayerStaysAway() {
        // The 12000 wait after the player rejoins does not expire the history; only time spent
        // away counts.
        run("/tg give", "look 4 64 0", "right", "quit", "wait 100", "join", "wait 12000");
        assertTrue(run("/tg undo").startsWith("Undone"));
        // Quitting and then waiting 12000 while away clears the history.
        run("/tg redo", "quit", "wait 12000", "join");
        assertTrue(run("/tg undo").contains("Nothing to undo."));
    }

    @Test
    void saplingIsNeverPlacedAndBreaksNothing() {
        run("/tg give", "look 3 64 0");
        // Both the place and the break with the sapling are cancelled, and the world stays
        // unchanged.
        assertEquals("Place cancelled.\nBreak cancelled.\n", run("place", "break"));
        assertEquals(Map.of(), server.world().changes());
    }

    @Test
    void guiClicksConfigureTheSaplingThatThenPlantsIt() {
        run("/tg give", "look 4 64 0", "left");
        assertTrue(server.player().getOpenInventory().getHolder() instanceof TreeGui);

        // Every GUI click is cancelled, so four clicks print four markers, and the split length
        // minus one counts them.
        String clicks = run("click 1", "click 3 shift", "click 5", "click 19");
        assertEquals(4, clicks.split("\\(click cancelled\\)").length - 1);
        TreeConfig config = SaplingItem.readConfig(held());
        assertEquals(TreeType.BIRCH, config.type);
        assertEquals(17, config.height);
        assertEquals(PlacementMode.SPRAY, config.mode);
        assertEquals(Material.BIRCH_LEAVES, config.leaves[0].material);
        assertTrue(run("held").contains("Type: Birch"));

        // A second click on slot 5 switches back from spray, so the next right-click plants a
        // single tree.
        run("click 5");
        assertTrue(run("right").contains("Birch tree planted!"));
        assertTrue(server.world().changes().containsKey(Material.BIRCH_LEAVES));
        assertFalse(server.world().changes().containsKey(Material.OAK_LEAVES));
    }

    @Test
    void guiKeepsValuesInBoundsAndClosesWithoutItsSapling() {
        // Lowering the density with these clicks stops at the asserted 1 instead of going below
        // it.
        run("/tg give", "left", "click 7 right shift", "click 7 right shift", "click 7 right shift", "click 7 right");
        assertEquals(1, SaplingItem.readConfig(held()).sprayDensity);

        ItemStack sapling = held();
        // Once the sapling has been dropped, a click closes the GUI instead of editing anything.
        run("drop", "click 1");
        assertNull(server.player().getOpenInventory());
        // The dropped sapling keeps its OAK type, so click 1 never reached it.
        assertEquals(TreeType.OAK, SaplingItem.readConfig(sapling).type);
    }
}
