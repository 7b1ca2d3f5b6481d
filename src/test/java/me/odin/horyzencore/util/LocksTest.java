/*
 * Checks the mod's gameplay locks in the running test game: teleports into the End and Nether,
 * using a potion, and using enchanting blocks, judged by the chat, action-bar and sound lines each
 * run returns. Each test moves the player and changes held items, class or saved data, then
 * restores them in a finally block that empties the hand and, where the player was moved, sends
 * them back to the void start. Locked blocks are put in place directly in the player's level by
 * setBlock rather than by the player.
 */
package me.odin.horyzencore.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.stats.HoryzenStatsSystem;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

class LocksTest {
    /**
     * Exact refusal text, also used to count how often it appears in one run.
     */
    private static final String POTION_LOCKED = "This item is locked behind the Alchemist class.";

    /**
     * Places the default state of the block with this id; flag 3 both notifies neighbours and
     * sends the change to clients.
     */
    private static void setBlock(BlockPos pos, String id) {
        TestGame.player().m_284548_().m_7731_(pos, Blocks.byId(new ResourceLocation(id)).m_49966_(), 3);
    }

    /**
     * A potion whose Potion tag names healing; this tag is what makes the lock apply, since a
     * bottle without it passes.
     */
    private static ItemStack potion() {
        ItemStack potion = new ItemStack(Items.f_42589_);
        potion.m_41784_().m_128359_("Potion", "minecraft:healing");
        return potion;
    }

    /** Job 38: locks: End blocked; Nether needs a fragment; potions locked to the Alchemist class; enchanting table locked. */
    @Test
    void locks() {
        try {
            // Starts from a fixed overworld point so a refused teleport can be checked by the
            // player still being in the overworld.
            TestGame.run("/tp Dev minecraft:overworld 500 64 500");
            String out = TestGame.run("/tp Dev minecraft:the_end 0 64 0");
            ServerPlayer dev = TestGame.player();
            assertEquals(Level.f_46428_, dev.m_9236_().m_46472_());
            assertTrue(out.contains("[chat] This dimensions isn't available right now!"), out);
            assertEquals(0.5, dev.m_20184_().f_82480_, 1e-9);

            TestGame.hold(ItemStack.f_41583_);
            // Removes every fragment from the inventory list so the Nether teleport below must be
            // refused.
            dev.m_150109_().f_35974_.replaceAll(s -> s.m_150930_(TestGame.otherModItem("beyonddimensions:stable_space_time_fragment")) ? ItemStack.f_41583_ : s);
            out = TestGame.run("/tp Dev minecraft:the_nether 0 64 0");
            assertEquals(Level.f_46428_, dev.m_9236_().m_46472_());
            assertTrue(out.contains("[actionbar] You need an stable space time Fragment to enter the Nether"), out);
            // One fragment in slot 0 of this list is enough for the teleport to go through; the
            // slot is emptied again right after.
            dev.m_150109_().f_35976_.set(0, new ItemStack(TestGame.otherModItem("beyonddimensions:stable_space_time_fragment")));
            TestGame.run("/tp Dev minecraft:the_nether 0 64 0");
            assertEquals(Level.f_46429_, dev.m_9236_().m_46472_());
            dev.m_150109_().f_35976_.set(0, ItemStack.f_41583_);
            TestGame.run("/tp Dev minecraft:overworld 500 64 500");

            // A potion is refused, and the message shows once.
            TestGame.hold(potion());
            out = TestGame.run("use");
            // Splitting with limit -1 keeps empty trailing pieces, so pieces minus one is the
            // number of occurrences: one message gives two pieces, so 1.
            assertEquals(1, out.split(POTION_LOCKED, -1).length - 1, out);

            setBlock(new BlockPos(501, 64, 500), "minecraft:enchanting_table");
            setBlock(new BlockPos(502, 64, 500), "enchantinginfuser:enchanting_infuser");
            out = TestGame.run("useon 501 64 500", "useon 502 64 500");
            // Two uses, one on each block, must give exactly two locked messages; the dot and
            // brackets are escaped because split takes a regex.
            assertEquals(2, out.split("\\[actionbar\\] This block is locked\\.", -1).length - 1, out);
        } finally {
            TestGame.hold(ItemStack.f_41583_);
            TestGame.run("/tp Dev horyzencore:horyzen_void 6.294 72 6.31");
        }
    }

    /** Potions without a Potion tag, and any potion for an Alchemist, are not locked. */
    @Test
    void potionLockLetsPlainBottlesAndAlchemistsThrough() {
        ServerPlayer dev = TestGame.player();
        // Saved so the finally can put back whatever class the player had before.
        String chosen = HoryzenStatsSystem.getStats(dev).getChosenClass();
        try {
            // A plain bottle without the Potion tag is never refused.
            TestGame.hold(new ItemStack(Items.f_42589_));
            assertFalse(TestGame.run("use").contains(POTION_LOCKED));
            HoryzenStatsSystem.getStats(dev).setChosenClass("Alchemist");
            // Syncs the new class to the client before the use, which must then not be refused.
            HoryzenStatsSystem.syncToClient(dev);
            TestGame.hold(potion());
            assertFalse(TestGame.run("use").contains(POTION_LOCKED));
        } finally {
            HoryzenStatsSystem.getStats(dev).setChosenClass(chosen);
            HoryzenStatsSystem.syncToClient(dev);
            TestGame.hold(ItemStack.f_41583_);
        }
    }

    /** The advanced infuser stays locked until a matter compress ball unlocks it, once per player; the unlock holds after relog and death. */
    @Test
    void advancedInfuserUnlock() {
        Item ball = TestGame.otherModItem("beyonddimensions:matter_compress_ball");
        try {
            TestGame.run("/tp Dev minecraft:overworld 600 64 600", "/gamemode survival");
            ServerPlayer dev = TestGame.player();
            // Removes the unlock flag so the test starts locked whatever earlier runs saved.
            PlayerData.persisted(dev).m_128473_("horyzencore.advanced_enchanting_infuser_unlocked");
            setBlock(new BlockPos(601, 64, 600), "enchantinginfuser:advanced_enchanting_infuser");
            TestGame.hold(ItemStack.f_41583_);
            assertTrue(TestGame.run("useon 601 64 600").contains("[actionbar] You have not unlocked this yet."));

            // Two balls: the first use must consume exactly one and play the level-up sound.
            TestGame.hold(new ItemStack(ball, 2));
            String out = TestGame.run("useon 601 64 600");
            assertTrue(out.contains("[sound] minecraft:entity.player.levelup"), out);
            assertEquals(1, dev.m_21205_().m_41613_());
            // A second use only reports the unlock and leaves the remaining ball in hand.
            assertTrue(TestGame.run("useon 601 64 600").contains("[actionbar] Advanced Enchanting Infuser is already unlocked."));
            assertEquals(1, dev.m_21205_().m_41613_());

            TestGame.hold(ItemStack.f_41583_);
            TestGame.run("relog", "die", "/tp Dev minecraft:overworld 600 64 600");
            // After relog, death and return, no action-bar line at all appears, neither the locked
            // nor the already-unlocked message.
            assertFalse(TestGame.run("useon 601 64 600").contains("[actionbar]"));
        } finally {
            TestGame.hold(ItemStack.f_41583_);
            TestGame.run("/tp Dev horyzencore:horyzen_void 6.294 72 6.31");
        }
    }
}
