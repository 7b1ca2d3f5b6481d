/*
 * Tests the structures and entities of the void and lobby dimensions. It drives the test console
 * (teleports, ticks, summons, attacks), then reads each level's entities and the
 * VoidStructureSavedData kept in its data storage. bossGolems and npcs scan a box covering the
 * whole level. stdout captures what the mod prints while console lines run, so placement messages
 * can be counted. voidStructuresAndBossGolem resets saved versions and removes the golem and Ragon
 * to mimic a fresh world before checking placement, wake-up and respawn; lobby checks the lobby
 * NPCs and that Necron appears once the Dead King dies.
 */
package me.odin.horyzencore.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.npc.HoryzenNpcEntity;
import me.odin.horyzencore.util.PlayerData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

class StructuresTest {
    /**
     * Spans ±1e6 blocks horizontally and ±2048 vertically, so the entity queries below are not
     * limited by where things stand.
     */
    private static final AABB ALL = new AABB(-1e6, -2048, -1e6, 1e6, 2048, 1e6);
    private static final ResourceLocation DEAD_KING = new ResourceLocation("irons_spellbooks", "dead_king");

    private static ServerLevel level(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> key) {
        return TestGame.get().server.m_129880_(key);
    }

    private static VoidStructureSavedData data(ServerLevel level) {
        // The test changes the object returned here with setVersion and setLong, and the mod then
        // places structures on the next ticks. So this must be the same saved data the placer
        // reads, not a copy.
        return level.m_8895_().m_164861_(VoidStructureSavedData::load, VoidStructureSavedData::create, VoidStructureSavedData.DATA_NAME);
    }

    private static List<IronGolem> bossGolems(ServerLevel level) {
        // The persistent tag separates the boss golem from any ordinary iron golem, and the
        // m_6084_ filter drops one that was just killed.
        return level.m_6443_(IronGolem.class, ALL, g -> g.m_6084_() && g.getPersistentData().m_128471_("horyzencore_boss_golem"));
    }

    private static Map<String, HoryzenNpcEntity> npcs(ServerLevel level) {
        // The merge function keeps the first NPC when two share a name, so duplicates do not make
        // toMap throw IllegalStateException.
        return level.m_6443_(HoryzenNpcEntity.class, ALL, n -> !n.m_213877_()).stream()
                .collect(Collectors.toMap(HoryzenNpcEntity::getNpcName, Function.identity(), (a, b) -> a));
    }

    /** What the mod printed to standard output while the console lines ran. */
    private static String stdout(String... lines) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer straight away.
        System.setOut(new PrintStream(buf, true));
        try {
            TestGame.run(lines);
        } finally {
            // Restored in finally so a failing console line does not leave System.out redirected
            // for every later test.
            System.setOut(old);
        }
        return buf.toString();
    }

    /** Job 34: void structures and boss golem: templates placed once, golem spawned and respawned, Ragon spawned. */
    @Test
    void voidStructuresAndBossGolem() {
        ServerLevel voidLevel = level(VoidStructurePlacer.HORYZEN_VOID);
        // The two ticks let the void level finish its first placement pass, so both versions
        // already read 1.
        TestGame.run("tick 2");
        VoidStructureSavedData data = data(voidLevel);
        assertEquals(1, data.getVersion("spawn_cave"));
        assertEquals(1, data.getVersion("iron_golem_cave"));
        // With saved versions already current, another 40 ticks must print no placement message.
        assertFalse(stdout("tick 40").contains("Placed"));

        // A fresh world (saved versions 0, no golem, no Ragon): tick 40 places both templates once, with golem and Ragon.
        bossGolems(voidLevel).forEach(IronGolem::m_146870_);
        npcs(voidLevel).values().forEach(HoryzenNpcEntity::m_146870_);
        data.setVersion("spawn_cave", 0);
        data.setVersion("iron_golem_cave", 0);
        // 0 means no golem respawn is pending.
        data.setLong("horyzencore_golem_respawn_tick", 0);
        String out = stdout("tick 40");
        // split with limit -1 keeps trailing empty strings, so length - 1 counts occurrences even
        // when the message ends the output: "xA".split("A", -1) gives ["x", ""] → 1, while the
        // default limit gives ["x"] → 0.
        assertEquals(1, out.split("Placed/updated structure horyzencore:spawn_cave to version 1", -1).length - 1, out);
        assertEquals(1, out.split("Placed/updated structure horyzencore:iron_golem_cave to version 1", -1).length - 1, out);
        HoryzenNpcEntity ragon = npcs(voidLevel).get("Ragon, the great");
        assertEquals("ragon", ragon.getDialogueId());
        assertEquals(17.5, ragon.m_20189_());
        assertEquals(1, bossGolems(voidLevel).size());
        IronGolem golem = bossGolems(voidLevel).get(0);
        assertEquals(135.5, golem.m_20185_());
        // The base value is 0 while the golem waits for a player and must become 0.25 once it is
        // woken.
        assertEquals(0.0, golem.m_21051_(Attributes.f_22279_).getBaseValue());
        assertTrue(golem.getPersistentData().m_128471_("horyzencore_waiting_for_player"));

        try {
            // A player within 15 blocks wakes it.
            TestGame.run("/tp Dev horyzencore:horyzen_void 135.5 71 40", "tick 10");
            assertFalse(golem.getPersistentData().m_128471_("horyzencore_waiting_for_player"));
            assertEquals(0.25, golem.m_21051_(Attributes.f_22279_).getBaseValue());

            // Killed, it comes back 100 ticks later, waiting again.
            golem.m_6074_();
            // After 89 ticks there is still no golem, and after 21 more (110 in all) there is one.
            // This brackets the 100-tick respawn delay.
            TestGame.run("tick 89");
            assertTrue(bossGolems(voidLevel).isEmpty());
            TestGame.run("tick 21");
            assertEquals(1, bossGolems(voidLevel).size());
            // The pending respawn tick is reset to 0 once the golem is back, so it is not spawned
            // again.
            assertEquals(0L, data.getLong("horyzencore_golem_respawn_tick"));
        } finally {
            // Puts Dev back at the void spawn point even if an assertion failed, so later tests
            // start from the same place.
            TestGame.run("/tp Dev horyzencore:horyzen_void 6.294 72 6.31");
        }
    }

    /** Job 35: lobby: template placed, NPCs Valerea, Teleporto, Dennis, Eldrin, Questmaster spawned; Necron after the Dead King is killed. */
    @Test
    void lobby() {
        ServerLevel lobby = level(LobbyStructurePlacer.HORYZEN_LOBBY);
        VoidStructureSavedData data = data(lobby);
        // The lobby template is expected at saved version 2.
        assertEquals(2, data.getVersion("lobby_1"));
        try {
            TestGame.run("/tp Dev horyzencore:horyzen_lobby 78.5 86 68.5", "tick 25");
            Map<String, HoryzenNpcEntity> npcs = npcs(lobby);
            // The map is keyed by getNpcName, so the questmaster's full name "Questmaster Orin" is
            // needed.
            assertTrue(npcs.keySet().containsAll(List.of("Valerea", "Teleporto", "Dennis", "Eldrin", "Questmaster Orin")), npcs.toString());
            assertEquals(100.5, npcs.get("Valerea").m_20185_());
            assertTrue(npcs.get("Teleporto").getPersistentData().m_128471_("teleporto"));
            assertEquals("eldrin", npcs.get("Eldrin").getDialogueId());
            // Necron must be present exactly when the kill flag is already set, so this holds
            // whether or not an earlier run killed the king.
            assertEquals(data.getVersion("necron_boss_world_killed") >= 1, npcs.containsKey("Necron"));

            // The Dead King (irons_spellbooks, as the stand-in holds it) dies by the player's hand.
            TestGame.run("/summon irons_spellbooks:dead_king 300 86 300");
            Monster king = lobby.m_6443_(Monster.class, ALL, m -> DEAD_KING.equals(ForgeRegistries.ENTITY_TYPES.getKey(m.m_6095_()))).get(0);
            // At 1 health, the 5-damage attack below kills the king in one hit.
            king.m_21153_(1);
            TestGame.run("attack " + king.m_19879_() + " 5");
            assertFalse(king.m_6084_());
            // The kill is expected in two places: the player's persisted data and the lobby's
            // saved data.
            assertTrue(PlayerData.persisted(TestGame.player()).m_128471_("killed_enraged_dead_king"));
            assertEquals(1, data.getVersion("necron_boss_world_killed"));
            // The ticks let the lobby spawning pass run again and add Necron.
            TestGame.run("tick 25");
            assertEquals(85.5, npcs(lobby).get("Necron").m_20189_());
        } finally {
            TestGame.run("/tp Dev horyzencore:horyzen_void 6.294 72 6.31");
        }
    }
}
