package me.odin.horyzencore.skilltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.origin.ClassChoiceTest;
import me.odin.horyzencore.util.PlayerData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;

class SkillTreeTest {
    private static final String[] COMBAT = {"awakening", "executioner", "ambush", "giant_slayer", "last_stand", "bloodthirst", "fortitude", "thorns"};

    private static CompoundTag skills() { return PlayerData.compound(TestGame.player(), "HoryzenSkills"); }

    private static void request(SkillPackets.Request request, String node) {
        Horyzencore.CHANNEL.sendToServer(new SkillPackets.RequestC2S(request, node));
        // The tick lets the server handle the packet before anything is read.
        TestGame.run("tick");
    }

    /** Empties the inventory and resets the tree with a Respec Tome, so every point is free; in the void, where mobs have no level. */
    private static ServerPlayer freshTree() {
        ClassChoiceTest.ensureClass();
        TestGame.run("/tp Dev horyzencore:horyzen_void 6.294 72 6.31", "tick 10");
        // Cleared first, so the tome given next is the only one and the reset uses it up.
        TestGame.player().m_150109_().m_6211_();
        TestGame.run("/give Dev horyzencore:respec_tome");
        request(SkillPackets.Request.RESET, "");
        // Clears again, in case the reset left anything in the inventory.
        TestGame.player().m_150109_().m_6211_();
        return TestGame.player();
    }

    /** Job 8: key L and /skills open the tree; a click on a node and Confirm learn it (+2 max health); Reset uses a Respec Tome;
     *  /skills addxp levels up with a toast naming key L and the skill HUD. */
    @Test
    void skillTree() throws InterruptedException {
        ServerPlayer p = freshTree();
        float maxHealth = p.m_21233_();
        TestGame.run("key key.horyzencore.open_skills", "tick", "screen");
        assertInstanceOf(SkillTreeScreen.class, TestGame.client().f_91080_);
        // Clicks the node, then ENTER confirms.
        TestGame.run("click 335 244", "type ENTER");
        assertEquals(1, skills().m_128469_("Ranks").m_128451_("awakening"));
        assertEquals(maxHealth + 2, p.m_21233_());
        TestGame.run("/give Dev horyzencore:respec_tome", "screen");
        // 760,465 is the Reset button; it needs the tome given just before.
        assertTrue(TestGame.run("click 760 465", "type ENTER").contains("Your skill tree was reset"));
        assertTrue(skills().m_128469_("Ranks").m_128456_());
        assertEquals(maxHealth, p.m_21233_());
        // The selected stack is empty: the reset used up the tome.
        assertTrue(p.m_150109_().m_36056_().m_41619_());
        TestGame.run("close", "/skills");
        assertInstanceOf(SkillTreeScreen.class, TestGame.client().f_91080_);
        TestGame.run("close");
        assertNull(TestGame.client().f_91080_);
        int level = SkillTreeSystem.level(p);
        // A relog clears banners still queued from other tests, so the level-up banner, naming key L, shows next.
        long toNext = SkillTreeConfig.get().xpToNext(level) - skills().m_128454_("Xp"); // exactly one level up, whatever XP earlier kills left
        TestGame.run("relog", "/skills addxp Dev " + toNext);
        String out = TestGame.awaitHud("press L");
        p = TestGame.player();
        assertTrue(SkillTreeSystem.level(p) > level);
        assertTrue(out.contains("SKILL LEVEL " + SkillTreeSystem.level(p)), out);
    }

    /** Job 8: learned specials change combat: first strike, execute, last stand, lifesteal, giant slayer, damage reduction, thorns. */
    @Test
    void combatSpecials() {
        ServerPlayer p = freshTree();
        try {
            // 3000 XP gives enough points to learn all eight nodes, as the rank count checks.
            TestGame.run("/skills addxp Dev 3000");
            for (String node : COMBAT) request(SkillPackets.Request.UNLOCK, node);
            assertEquals(COMBAT.length, skills().m_128469_("Ranks").m_128431_().size());
            LivingEntity mob = TestGame.summon("minecraft:skeleton");
            String hit = "attack " + mob.m_19879_() + " ";
            // Skeleton starts at 20 health; the 11 ticks outlast hurt invulnerability before each
            // hit.
            TestGame.run("tick 11", hit + 4);
            // 4 × 1.3 = 5.2, leaving 14.8.
            assertEquals(20 - 4 * 1.3f, mob.m_21223_(), 1e-3);            // first strike +30% at full health
            mob.m_21153_(5);
            TestGame.run("tick 11", hit + 1);
            // 5 of 20 is 25%, below 35%: 1 × 1.5 = 1.5.
            assertEquals(5 - 1.5f, mob.m_21223_(), 1e-3);                 // execute +50% below 35%
            mob.m_21153_(15);
            p.m_21153_(5);
            TestGame.run("tick 11", hit + 2);
            // Player at 5 of 20 (25%); mob at 15 is neither full nor below 35%, so only last
            // stand: 2 × 1.5 = 3.
            assertEquals(15 - 3f, mob.m_21223_(), 1e-3);                  // last stand +50% below 35% own health
            // 10% of the 3 damage dealt heals 0.3.
            assertEquals(5 + 0.3f, p.m_21223_(), 1e-3);                   // lifesteal 10%
            mob.getPersistentData().m_128379_("HoryzenMobElite", true);
            p.m_21153_(20);
            TestGame.run("tick 11", hit + 2);
            // Player healed to full so last stand is off: 2 × 1.25 = 2.5, from 12 to 9.5.
            assertEquals(12 - 2.5f, mob.m_21223_(), 1e-3);                // giant slayer +25% on elites
            TestGame.run("tick 11");
            p.m_21153_(20);
            p.m_6469_(new DamageSource(DamageTypes.f_268515_, mob), 10);
            assertEquals(20 - 9f, p.m_21223_(), 1e-3);                    // damage reduction 10%
            // 25% of the 9 taken is 2.25, from 9.5 to 7.25.
            assertEquals(9.5f - 9 * 0.25f, mob.m_21223_(), 1e-3);         // thorns 25% reflected
        } finally {
            // Resets the tree even on failure, so later tests start with no nodes.
            TestGame.run("/give Dev horyzencore:respec_tome");
            request(SkillPackets.Request.RESET, "");
            p.m_21153_(p.m_21233_());
        }
    }

    /** Killing a zombie adds skill XP: xp_per_kill 5 plus its level (none in the void). */
    @Test
    void killAddsSkillXp() {
        ServerPlayer p = freshTree();
        SkillTreeConfig config = SkillTreeConfig.get();
        int level = SkillTreeSystem.level(p);
        long before = skills().m_128454_("Xp");
        TestGame.kill(TestGame.summon("minecraft:zombie"));
        // A kill across a level boundary wraps Xp: 98 of 100, plus 5, leaves 3, and 3 + 100 - 98 =
        // 5.
        long gained = SkillTreeSystem.level(p) > level ? skills().m_128454_("Xp") + config.xpToNext(level) - before : skills().m_128454_("Xp") - before;
        assertEquals(5, gained);
    }

    /** /skills addxp and reload need permission 2 (the tree itself opens for anyone); reload migrates an old file with a backup
     *  and falls back to the defaults on a broken one. */
    @Test
    void skillsCommandsAndConfig() throws Exception {
        ServerPlayer p = TestGame.player();
        int level = SkillTreeSystem.level(p);
        // Without op, addxp and reload are refused, while /skills still opens the tree.
        assertFalse(TestGame.runWithoutOp("/skills addxp Dev 5000", "/skills reload", "/skills").contains("Skill trees reloaded"));
        assertEquals(level, SkillTreeSystem.level(p));
        assertInstanceOf(SkillTreeScreen.class, TestGame.client().f_91080_);
        TestGame.run("close");
        Path file = Paths.get("config", "horyzencore_skill_trees.json"), backup = Paths.get("config", "horyzencore_skill_trees.v1.bak.json");
        try {
            // A file of the old format: max_level is kept, the original is backed up, and the
            // default trees fill in the rest.
            Files.writeString(file, "{\"max_level\": 7, \"trees\": {}}");
            assertTrue(TestGame.run("/skills reload").contains("Skill trees reloaded."));
            assertEquals(7, SkillTreeConfig.get().maxLevel);
            assertTrue(Files.exists(backup));
            assertNotNull(SkillTreeConfig.get().treeFor("").node("warlord"));
            Files.writeString(file, "{ broken");
            TestGame.run("/skills reload");
            // A broken file gives the defaults (max level 50) and is left unchanged on disk.
            assertEquals(50, SkillTreeConfig.get().maxLevel);
            assertEquals("{ broken", Files.readString(file));
        } finally {
            Files.deleteIfExists(file);
            Files.deleteIfExists(backup);
            TestGame.run("/skills reload");
        }
    }
}
