/*
 * Plays through the void start's skeleton key and corpse, the return timer, a death to an iron
 * golem, and the lobby fish with Teleporto, checking dimension, position, item counts and saved
 * player data. The first test places the skeleton and corpse blocks itself and clears the key and
 * corpse flags so it always starts fresh. It re-reads the player and persisted data after each
 * relog, then clears the death penalty its golem death leaves. Both tests end in a finally that
 * teleports the player back to the void start.
 */
package me.odin.horyzencore.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.npc.TeleportoHandler;
import me.odin.horyzencore.origin.ClassChoiceTest;
import me.odin.horyzencore.stats.HoryzenStatsSystem;
import me.odin.horyzencore.util.PlayerData;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

class KeyRewardTest {
    /** Job 36: skeleton key and corpse: one key per player, after relog too; corpse teleport with the key; return timer; lobby after dying to the golem. */
    @Test
    void skeletonKeyAndCorpse() {
        // The two blocks go at the fixed positions that the later useon commands target.
        ServerLevel voidLevel = TestGame.get().server.m_129880_(VoidStructurePlacer.HORYZEN_VOID);
        voidLevel.m_7731_(new BlockPos(12, 70, 6), Blocks.byId(new ResourceLocation("realmrpg_skeletons", "unsaved_skeleton")).m_49966_(), 3);
        voidLevel.m_7731_(new BlockPos(30, 69, 29), Blocks.byId(new ResourceLocation("block_factorys_bosses", "corpse")).m_49966_(), 3);
        // Gives the player a class, which the corpse requires.
        ClassChoiceTest.ensureClass();
        try {
            TestGame.run("/tp Dev horyzencore:horyzen_void 12 71 7");
            CompoundTag data = PlayerData.persisted(TestGame.player());
            // Clearing both flags and removing every key makes the count below show only what the
            // skeleton hands out.
            data.m_128473_("horyzencore_decrepit_key_claimed");
            data.m_128473_("horyzencore_corpse_teleport_used");
            Item key = TestGame.otherModItem("irons_spellbooks:decrepit_key");
            TestGame.player().m_150109_().f_35974_.replaceAll(s -> s.m_150930_(key) ? ItemStack.f_41583_ : s);

            // Uses the skeleton, relogs and uses it again; the second use must give nothing, so
            // exactly one key exists.
            String out = TestGame.run("useon 12 70 6", "relog", "useon 12 70 6");
            // Read again after the relog, so the checks use the player and persisted tag current
            // after it.
            ServerPlayer dev = TestGame.player();
            Inventory inv = dev.m_150109_();
            data = PlayerData.persisted(dev);
            assertEquals(1, TestGame.count("irons_spellbooks:decrepit_key"));
            assertTrue(out.contains("[sound] minecraft:entity.player.levelup"), out);
            ItemStack claimed = inv.f_35974_.stream().filter(s -> s.m_150930_(key)).findFirst().orElseThrow();
            assertEquals("§eSkeleton Key", claimed.m_41786_().getString());
            // Removes that exact stack by identity from the inventory list and puts it in hand, so
            // the corpse sees the key held.
            inv.f_35974_.replaceAll(s -> s == claimed ? ItemStack.f_41583_ : s);
            TestGame.hold(claimed);

            // Without a class the corpse refuses and the key is kept.
            HoryzenStatsSystem.getStats(dev).setClassChosen(false);
            // The no-class flag is only set for this one use; the finally turns it back on even if
            // the run throws.
            try {
                out = TestGame.run("useon 30 69 29");
            } finally {
                HoryzenStatsSystem.getStats(dev).setClassChosen(true);
            }
            assertTrue(out.contains("Speak to §cRagon§7 first and choose your class."), out);
            assertEquals(1, TestGame.count("irons_spellbooks:decrepit_key"));

            // Game time before the corpse use: the return deadline must be exactly 1200 ticks
            // later.
            long now = TestGame.get().server.m_129783_().m_46467_();
            TestGame.run("useon 30 69 29");
            assertEquals(0, TestGame.count("irons_spellbooks:decrepit_key"));
            assertEquals(111.395, dev.m_20185_(), 1e-9);
            assertEquals(78.0, dev.m_20186_(), 1e-9);
            assertEquals(now + 1200, data.m_128454_("horyzencore_return_deadline"));

            // A minute later (checked once a second) the player is sent to the lobby.
            TestGame.run("tick 1199");
            assertEquals(VoidStructurePlacer.HORYZEN_VOID, dev.m_9236_().m_46472_());
            TestGame.run("tick 20");
            assertEquals(LobbyStructurePlacer.HORYZEN_LOBBY, dev.m_9236_().m_46472_());
            assertEquals(78.5, dev.m_20185_(), 1e-9);
            // The deadline entry is removed once the player is sent back.
            assertFalse(data.m_128441_("horyzencore_return_deadline"));

            // Killed by an iron golem's hits in the void, the player respawns in the lobby.
            TestGame.run("/tp Dev horyzencore:horyzen_void 120 71 20");
            IronGolem golem = EntityType.f_20460_.m_20615_(voidLevel);
            golem.m_7678_(121, 71, 20, 0, 0);
            voidLevel.m_7967_(golem);
            // Up to 20 rounds of a golem hit plus 20 ticks, stopping as soon as the player's check
            // turns false.
            for (int i = 0; i < 20 && TestGame.player().m_6084_(); i++) TestGame.run("mobattack " + golem.m_19879_(), "tick 20");
            assertFalse(TestGame.player().m_6084_());
            golem.m_146870_();
            // Removes the golem and runs the die step, after which the player must stand in the
            // lobby.
            TestGame.run("die");
            assertEquals(LobbyStructurePlacer.HORYZEN_LOBBY, TestGame.player().m_9236_().m_46472_());
            assertEquals(68.5, TestGame.player().m_20189_(), 1e-9);
            // The golem-death flag is gone again once the respawn has used it.
            assertFalse(PlayerData.persisted(TestGame.player()).m_128441_("horyzencore_golem_death_return"));
        } finally {
            PlayerData.remove(TestGame.player(), "horyzencore_mob_death_penalty"); // left by the death above
            TestGame.run("/tp Dev horyzencore:horyzen_void 6.294 72 6.31");
        }
    }

    /** Job 37: lobby fish: use it to go to the lobby; the return point is saved (Teleporto brings the player back). */
    @Test
    void lobbyFish() {
        Item fish = TestGame.otherModItem("kubejs:lobby_fish");
        try {
            TestGame.run("/tp Dev minecraft:overworld 40 64 -20");
            // The value set here must come through the fish teleport unchanged.
            TestGame.player().f_36078_ = 7;
            TestGame.hold(new ItemStack(fish));
            TestGame.run("use");
            ServerPlayer dev = TestGame.player();
            assertEquals(LobbyStructurePlacer.HORYZEN_LOBBY, dev.m_9236_().m_46472_());
            assertEquals(86.0, dev.m_20186_(), 1e-9);
            assertEquals(7, dev.f_36078_);
            // The fish is not used up: one is still held.
            assertEquals(1, dev.m_21205_().m_41613_());
            assertEquals("minecraft:overworld", PlayerData.persisted(dev).m_128461_("horyzencore_return_dim"));

            // In the lobby the fish does nothing.
            dev.m_7678_(80, 86, 60, 0, 0);
            TestGame.run("use");
            // Using the fish inside the lobby leaves the player where they were moved.
            assertEquals(60.0, dev.m_20189_(), 1e-9);

            // The saved point and the talk with Valerea outlive a relog; Teleporto sends the player back to it.
            TeleportoHandler.markTalkedToValerea(dev);
            // Relog and 25 ticks before talking to Teleporto show that both the saved point and
            // the Valerea talk were kept.
            TestGame.run("relog", "tick 25", "interact Teleporto");
            assertEquals(net.minecraft.world.level.Level.f_46428_, TestGame.player().m_9236_().m_46472_());
            // The saved point 40, -20 comes back as 40.5 and -19.5, each plus 0.5.
            assertEquals(40.5, TestGame.player().m_20185_(), 1e-9);
            assertEquals(-19.5, TestGame.player().m_20189_(), 1e-9);
        } finally {
            TestGame.run("/tp Dev horyzencore:horyzen_void 6.294 72 6.31");
        }
    }
}
