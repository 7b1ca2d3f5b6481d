package me.odin.horyzencore.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

class ProtectedDimensionTest {
    private static final BlockPos POS = new BlockPos(300, 100, 300);

    /** Job 33: protected dimensions (void, lobby): adventure inside, no block break/place, no PvP, no fall damage; mode restored on leaving. */
    @Test
    void protectedDimensions() {
        try {
            // Rival is the target for the PvP check. Dev enters in creative so the lobby has a
            // non-adventure mode to save.
            TestGame.run("join Rival", "/tp Dev minecraft:overworld 300 101 300", "/gamemode creative");
            TestGame.run("/tp Dev horyzencore:horyzen_lobby 300 101 300");
            ServerPlayer dev = TestGame.player();
            assertEquals(LobbyStructurePlacer.HORYZEN_LOBBY, dev.m_9236_().m_46472_());
            assertEquals(GameType.ADVENTURE, dev.f_8941_.m_9290_());
            // breaks, places, pvp and fallDamage are all denied.
            assertEquals(new Rules(false, false, false, false), rules(dev));

            // The void keeps the rules and the first saved mode.
            TestGame.run("/tp Dev horyzencore:horyzen_void 300 101 300");
            assertEquals(GameType.ADVENTURE, dev.f_8941_.m_9290_());
            assertEquals(new Rules(false, false, false, false), rules(dev));

            // A creative player inside may build; the rules lift in the overworld, where creative is restored.
            TestGame.run("/gamemode creative");
            // Only building is checked here; PvP and fall damage stay as the dimension sets them.
            assertTrue(rules(dev).breaks() && rules(dev).places());
            TestGame.run("/tp Dev minecraft:overworld 300 101 300");
            assertEquals(GameType.CREATIVE, dev.f_8941_.m_9290_());
            TestGame.run("/gamemode survival");
            // In the overworld every action is allowed again.
            assertEquals(new Rules(true, true, true, true), rules(dev));

            // Dying inside hands the saved mode back on respawn, so the next visit saves the mode the player has then.
            TestGame.run("/gamemode creative", "/tp Dev horyzencore:horyzen_lobby 300 101 300", "die", "/gamemode survival",
                    "/tp Dev horyzencore:horyzen_lobby 300 101 300", "/tp Dev minecraft:overworld 300 101 300");
            assertEquals(GameType.SURVIVAL, TestGame.player().f_8941_.m_9290_());
        } finally {
            // Leaves Dev in survival at the void spawn point the other tests also return to.
            TestGame.run("/gamemode survival", "/tp Dev horyzencore:horyzen_void 6.294 72 6.31");
            ServerPlayer rival = TestGame.get().server.m_6846_().m_11255_("Rival");
            if (rival != null) TestGame.get().server.m_6846_().remove(rival);
        }
    }

    private record Rules(boolean breaks, boolean places, boolean pvp, boolean fallDamage) {}

    /** What the player can do where they stand: break a block and place the held one, hit another player there, take fall damage. */
    private static Rules rules(ServerPlayer dev) {
        ServerLevel level = dev.m_284548_();
        // POS is the block under Dev's feet. Flag 3 updates neighbours and sends the change to
        // clients.
        level.m_7731_(POS, Blocks.f_50322_.m_49966_(), 3);
        // The break command reports the block left at POS; air means the break went through.
        boolean breaks = TestGame.run("break 300 100 300").endsWith("minecraft:air");
        level.m_7731_(POS, Blocks.f_50016_.m_49966_(), 3);
        TestGame.hold(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("anvil"))));
        // Success means an anvil now stands at POS.
        boolean places = TestGame.run("place 300 100 300").endsWith("minecraft:anvil");
        level.m_7731_(POS, Blocks.f_50016_.m_49966_(), 3);

        // Brings Rival into Dev's dimension so the hit is tested under that dimension's rules.
        TestGame.run("/tp Rival Dev");
        ServerPlayer rival = TestGame.get().server.m_6846_().m_11255_("Rival");
        float before = rival.m_21223_();
        rival.f_19802_ = 0; // no hurt cooldown left from an earlier hit
        TestGame.run("attack Rival 1");
        boolean pvp = rival.m_21223_() < before;
        // Health is restored after each probe so repeated calls compare from the same starting
        // value.
        rival.m_21153_(before);
        float health = dev.m_21223_();
        dev.f_19802_ = 0;
        TestGame.run("fall 10");
        boolean fallDamage = dev.m_21223_() < health;
        dev.m_21153_(health);
        // A 10-block fall must never kill Dev, or the later checks would run on a dead player.
        assertFalse(dev.m_21224_());
        return new Rules(breaks, places, pvp, fallDamage);
    }
}
