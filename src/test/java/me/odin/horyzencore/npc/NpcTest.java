package me.odin.horyzencore.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.util.PlayerData;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

class NpcTest {
    /** The entity of the player's level standing at (x, z). */
    static Entity at(double x, double z) {
        // Only living entities match, so a dead earlier spawn on the same spot is not returned.
        for (Entity e : TestGame.player().m_284548_().m_8583_()) {
            // An exact == on doubles works because every position used here is set on a block
            // centre (.5).
            if (e.m_20185_() == x && e.m_20189_() == z && e.m_6084_()) return e;
        }
        throw new AssertionError("nothing at " + x + " " + z);
    }

    /** Job 12: /spawnnpc places the preset NPC in the dimension at the position and rotation given (op only). */
    @Test
    void spawnNpc() {
        // Arguments are preset, dimension, x y z, yaw, pitch; the 90 is checked back below.
        String out = TestGame.run("/spawnnpc ragon minecraft:overworld 400.5 70 400.5 90 10", "/tp Dev minecraft:overworld 400.5 70 404");
        assertTrue(out.contains("Spawned NPC Ragon, the great"), out);
        Entity npc = at(400.5, 400.5);
        assertInstanceOf(HoryzenNpcEntity.class, npc);
        assertEquals("Ragon, the great", npc.m_7755_().getString());
        assertEquals(70.0, npc.m_20186_());
        assertEquals(90f, npc.m_146908_());

        assertTrue(TestGame.run("/spawnnpc bob minecraft:overworld 0 70 0 0 0").contains("Unknown preset: bob"));
        assertTrue(TestGame.run("/spawnnpc ragon horyzencore:nowhere 0 70 0 0 0").contains("Dimension not found."));
        // Without operator rights the command must not spawn anything.
        String refused = TestGame.runWithoutOp("/spawnnpc ragon minecraft:overworld 402.5 70 400.5 0 0");
        assertFalse(refused.contains("Spawned NPC"), refused);
    }

    /** Job 13: the NPC stands still, turns to the nearest player, cannot be hurt, and renders with its skin on the client. */
    @Test
    void npcEntity() {
        TestGame.run("/spawnnpc ragon minecraft:overworld 420.5 70 420.5 0 0", "/tp Dev minecraft:overworld 426.5 70 420.5");
        HoryzenNpcEntity npc = (HoryzenNpcEntity) at(420.5, 420.5);
        // A push along +X that a standing NPC must lose within the 5 ticks.
        npc.m_20256_(new Vec3(1, 0, 0));
        TestGame.run("tick 5");
        assertEquals(420.5, npc.m_20185_());
        assertEquals(Vec3.f_82478_, npc.m_20184_());
        // The player is at x 426.5 and the NPC at 420.5, which puts the player 6 blocks along +X.
        assertEquals(-90f, npc.m_146908_(), 0.01f); // the player stands at +X

        float health = npc.m_21223_();
        // 100 damage may neither kill the NPC nor lower its health.
        TestGame.run("attack " + npc.m_19879_() + " 100");
        assertTrue(npc.m_6084_());
        assertEquals(health, npc.m_21223_());

        HoryzenNpcRenderer renderer = assertInstanceOf(HoryzenNpcRenderer.class, TestGame.client().m_91290_().m_114382_(npc));
        // No skin is found here, so the renderer shows the default skin of the NPC's skin owner.
        assertEquals(DefaultPlayerSkin.m_118627_(npc.getSkinOwnerUUID()), renderer.m_5478_(npc));
    }

    /** Job 15: a kill is counted per entity type for the player who hit the mob; mobs the player never hit don't count. */
    @Test
    void killTracker() {
        ServerPlayer p = TestGame.player();
        ResourceLocation zombie = new ResourceLocation("minecraft", "zombie"), skeleton = new ResourceLocation("minecraft", "skeleton");
        // Compared against counts read first, since kills from earlier tests stay on the player.
        int zombies = KillTracker.getKills(p, zombie), skeletons = KillTracker.getKills(p, skeleton);
        TestGame.run("/tp Dev minecraft:overworld 440.5 70 440.5");
        TestGame.kill(TestGame.summon("zombie", 443.5, 70, 440.5));
        assertEquals(zombies + 1, KillTracker.getKills(p, zombie));
        assertEquals(skeletons, KillTracker.getKills(p, skeleton));

        TestGame.summon("zombie", 445.5, 70, 440.5).m_6074_(); // killed by no one
        assertEquals(zombies + 1, KillTracker.getKills(p, zombie));
    }

    /** Job 16: Teleporto refuses until the player talked to Valerea, then brings them back to the saved return point. */
    @Test
    void teleporto() {
        ServerPlayer p = TestGame.player();
        CompoundTag data = PlayerData.persisted(p);
        // Removing the tag makes the player count as not having talked to Valerea.
        data.m_128473_(TeleportoHandler.TALKED_TO_VALEREA_TAG);
        TestGame.run("/tp Dev horyzencore:horyzen_lobby 84.5 86 54.5", "tick 25", "interact Teleporto");
        assertInstanceOf(DialogueScreen.class, TestGame.client().f_91080_);
        assertTrue(DialogueTest.shown().contains("Please talk to Valerea first."));
        // The player is still at the lobby x, so a refusal does not move them.
        assertEquals(84.5, TestGame.player().m_20185_());

        // Valerea's first dialogue unlocks Teleporto; the return point is where the lobby fish was used.
        TestGame.run("close");
        PlayerQuestData.setQuestStage(p, "valerea_quest", "");
        DialogueTest.talk("Valerea", 100.5, 83, 66.5);
        // Written after talking to Valerea, so this return point is the one Teleporto reads.
        data.m_128359_("horyzencore_return_dim", "minecraft:overworld");
        data.m_128347_("horyzencore_return_x", 30.5);
        data.m_128347_("horyzencore_return_y", 71);
        data.m_128347_("horyzencore_return_z", -20.5);
        TestGame.run("/tp Dev horyzencore:horyzen_lobby 84.5 86 54.5", "interact Teleporto");
        // Read again after the teleport, so the checks use the current player object.
        p = TestGame.player();
        assertEquals(Level.f_46428_, p.m_9236_().m_46472_());
        assertEquals(new Vec3(30.5, 71, -20.5), p.m_20182_());

        // Without a return point Teleporto sends the player to the world spawn.
        data = PlayerData.persisted(p);
        data.m_128473_("horyzencore_return_dim");
        TestGame.run("/tp Dev horyzencore:horyzen_lobby 84.5 86 54.5", "interact Teleporto");
        p = TestGame.player();
        var spawn = p.f_8924_.m_129783_().m_220360_();
        // The spawn is a block position and the player lands on its centre, e.g. spawn 0 64 0
        // gives 0.5 64 0.5.
        assertEquals(new Vec3(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5), p.m_20182_());
    }
}
