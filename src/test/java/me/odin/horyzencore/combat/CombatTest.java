package me.odin.horyzencore.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

class CombatTest {
    /** Floating numbers among the world text of one frame: a value, with "!" for a crit. */
    private static List<String> numbers() {
        // This matches quoted numbers such as "5", "12.5" or "7!", with at most one decimal.
        return TestGame.run("world").lines().filter(l -> l.matches(".*\"\\d+(\\.\\d)?!?\"")).toList();
    }

    /** The player in the overworld with an empty inventory (after the first join's delayed clear). */
    private static ServerPlayer emptyHanded() {
        TestGame.run("tick 10");
        ServerPlayer p = TestGame.player();
        p.m_150109_().m_6211_();
        // Selecting slot 0 of the cleared inventory leaves an empty hand for the hits.
        TestGame.run("/tp Dev minecraft:overworld 6000 64 6000", "select 0");
        return p;
    }

    /** Job 26: a hit sends its number to the attacker and the client draws it; /damagenumbers changes the settings. */
    @Test
    void damageNumbers() throws Exception {
        emptyHanded();
        TestGame.run("tick 40"); // earlier numbers fade out
        Mob zombie = TestGame.summon("zombie", 6002, 64, 6000);
        TestGame.run("attack " + zombie.m_19879_() + " 5");
        assertEquals(1, numbers().size());

        assertTrue(TestGame.run("/damagenumbers off").contains("[chat] Damage numbers off"));
        assertTrue(numbers().isEmpty(), "numbers in the air are cleared");
        TestGame.run("tick 11", "attack " + zombie.m_19879_() + " 5");
        assertTrue(numbers().isEmpty());
        assertTrue(TestGame.run("/damagenumbers").contains("[chat] Damage numbers on"));
        assertTrue(TestGame.run("/damagenumbers dot").contains("Damage over time numbers off"));
        assertTrue(TestGame.run("/damagenumbers dot").contains("Damage over time numbers on"));
        assertTrue(TestGame.run("/damagenumbers scale 2").contains("Damage number scale 2.0"));
        assertTrue(Files.readString(Paths.get("config", "horyzencore_damage_numbers.json")).contains("\"scale\": 2.0"));
        assertFalse(TestGame.run("/damagenumbers scale 9").contains("Damage number scale"), "scale is limited to 0.5..3");
        // The scale is set back to 1 for later tests.
        TestGame.run("/damagenumbers scale 1");
    }

    /** Job 27: every 10th netherite sword hit deals 10% of the target's max health more, passes the damage cap and costs the attacker 15% of his. */
    @Test
    void bloodDamage() {
        ServerPlayer p = emptyHanded();
        TestGame.run("/give Dev minecraft:netherite_sword");
        Mob warden = TestGame.summon("warden", 6002, 64, 6002);
        float max = warden.m_21233_();
        // Nine hits of 1000 are each capped at 5% of max health: 9 × 5% = 45% lost, leaving 55%.
        for (int hit = 1; hit < 10; hit++) TestGame.run("attack " + warden.m_19879_() + " 1000", "tick 11");
        assertEquals(max * 0.55F, warden.m_21223_(), 0.01F * max, "nine capped hits");
        // Full health first, so the 15% cost is measured from the maximum.
        p.m_21153_(p.m_21233_());
        TestGame.run("attack " + warden.m_19879_() + " 1000");
        assertFalse(warden.m_6084_(), "the tenth hit is not capped");
        // The tenth hit costs 15% of max health, e.g. 20 max health leaves 17.
        assertEquals(p.m_21233_() * 0.85F, p.m_21223_(), 1e-3F);
        p.m_21153_(p.m_21233_());
    }

    /** Job 28: a mob with 150 or more max health loses at most 5% of it per hit; smaller mobs take the whole hit. */
    @Test
    void damageCap() {
        emptyHanded();
        Mob warden = TestGame.summon("warden", 6002, 64, 6004);
        TestGame.run("attack " + warden.m_19879_() + " 1000");
        // One hit of 1000 on a warden is capped at 5%, leaving 95%.
        assertEquals(warden.m_21233_() * 0.95F, warden.m_21223_(), 1e-3F);
        Mob zombie = TestGame.summon("zombie", 6002, 64, 6006);
        TestGame.run("attack " + zombie.m_19879_() + " 1000");
        // A zombie has less than 150 max health, so the whole hit kills it.
        assertFalse(zombie.m_6084_());
    }
}
