package me.odin.horyzencore.moblevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.util.PlayerData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.registries.ForgeRegistries;

class MobLevelTest {
    /**
     * The path is relative to the working directory the game runs in.
     */
    private static final Path CONFIG = Paths.get("config", "horyzencore_mob_levels.json");
    /** Every overworld mob is level 81: ×2.6 health and XP, ×1.64 damage, ×2.0 loot. */
    private static final String LEVEL_81 = "{\"level_variance\":0,\"elite_chance\":0.0,\"mob_levels_per_character_level\":0.0,"
            + "\"dimension_level_bonus\":{\"minecraft:overworld\":80}";
    private static final java.util.function.Supplier<Item> BONE = () -> ForgeRegistries.ITEMS.getValue(new ResourceLocation("bone"));

    private static Item item(String id) { return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)); }

    private static String config(String json) throws Exception {
        // Makes sure the game is running before the file is written and reloaded.
        TestGame.get();
        Files.writeString(CONFIG, json);
        return TestGame.run("/tp Dev minecraft:overworld 5000 64 5000", "/horyzenmoblevel reload");
    }

    @AfterEach
    void defaults() throws Exception {
        // Deleting the file and reloading restores the defaults for the next test.
        Files.deleteIfExists(CONFIG);
        TestGame.run("/horyzenmoblevel reload");
    }

    /** Job 24: a mob spawning near the player gets a level; its health, damage and XP are scaled; the level reaches the client's name plate. */
    @Test
    void mobLevels() throws Exception {
        assertTrue(config(LEVEL_81 + "}").contains("Mob level config reloaded"));
        Mob zombie = TestGame.summon("zombie", 5003, 64, 5000);
        assertEquals(81, MobLevelSystem.getLevel(zombie));
        assertEquals(52.0, zombie.m_21233_(), 1e-3);
        // The mob spawns at its scaled full health, not just a raised maximum.
        assertEquals(52.0, zombie.m_21223_(), 1e-3);
        // Damage is scaled over the attribute's base value: base × 1.64.
        assertEquals(zombie.m_21051_(Attributes.f_22281_).getBaseValue() * 1.64, zombie.m_21133_(Attributes.f_22281_), 1e-3);
        assertTrue(TestGame.run("world").contains("#ffe4dac2 \"81  Zombie\""));
        assertTrue(TestGame.run("/horyzenmoblevel info").contains("Mobs near you: about level 1"));

        ServerPlayer p = TestGame.player();
        Mob skeleton = TestGame.summon("skeleton", 5003, 64, 5002);
        int xp = p.f_36079_;
        // A 1000-point hit kills the skeleton at once.
        TestGame.run("attack " + skeleton.m_19879_() + " 1000");
        // A skeleton gives 5 XP; 5 × 2.6 = 13.
        assertEquals(13, p.f_36079_ - xp); // 5 × 2.6
    }

    /** A mob that is not an enemy gets its level when it targets a player; an enemy out of range gets one from the player's scan. */
    @Test
    void levelOnTargetAndScan() throws Exception {
        config(LEVEL_81 + "}");
        Mob pig = TestGame.summon("pig", 5003, 64, 5000);
        assertFalse(MobLevelSystem.hasLevel(pig));
        // A pig is not an enemy, so it gets no level until it targets the player.
        pig.m_6710_(TestGame.player());
        assertEquals(81, MobLevelSystem.getLevel(pig));

        // 300 blocks from the player, beyond the 128-block range.
        Mob far = TestGame.summon("skeleton", 5300, 64, 5000);
        assertFalse(MobLevelSystem.hasLevel(far), "no player within 128 blocks");
        // 45 blocks away it is in range; 40 ticks allow the player's scan to run.
        TestGame.run("/tp Dev 5255 64 5000", "tick 40");
        assertEquals(81, MobLevelSystem.getLevel(far));
    }

    /** A zombie that had no level gets one when it targets the player, and hits with its scaled damage. */
    @Test
    void levelScaledMobAttack() throws Exception {
        // Without a dimension bonus the zombie stays at level 1.
        config("{\"level_variance\":0,\"elite_chance\":0.0,\"mob_levels_per_character_level\":0.0}");
        float level1 = zombieHit(1);
        config(LEVEL_81 + "}");
        float level81 = zombieHit(81);
        assertTrue(level81 > level1 && level1 > 0, level81 + " > " + level1);
    }

    /** Health the player loses to one hit of a zombie summoned out of range, which must reach that level by targeting them. */
    private static float zombieHit(int level) {
        Mob zombie = TestGame.summon("zombie", 5300, 64, 5000);
        assertFalse(MobLevelSystem.hasLevel(zombie));
        TestGame.run("/tp Dev 5299 64 5000");
        ServerPlayer p = TestGame.player();
        p.f_19802_ = 0; // no hurt cooldown left from an earlier hit
        // Starting at full health makes the loss equal to the one hit's damage.
        p.m_21153_(p.m_21233_());
        TestGame.run("mobattack " + zombie.m_19879_());
        assertEquals(level, MobLevelSystem.getLevel(zombie));
        float lost = p.m_21233_() - p.m_21223_();
        // Healing again and removing the zombie keep it from changing later tests.
        p.m_21153_(p.m_21233_());
        zombie.m_146870_();
        return lost;
    }

    /** Dying adds the death penalty, which /horyzenmoblevel info shows. */
    @Test
    void deathPenalty() {
        try {
            TestGame.run("die");
            assertEquals(2.0, MobLevelSystem.getDeathPenalty(TestGame.player()), 1e-9);
            assertTrue(TestGame.run("/horyzenmoblevel info").contains(" (death penalty -2.0)"));
        } finally {
            // The penalty is player data; removing it keeps it out of later levels.
            PlayerData.remove(TestGame.player(), "horyzencore_mob_death_penalty");
        }
    }

    /** Reload needs permission 2; a broken config file is kept and the defaults are used. */
    @Test
    void reloadNeedsOpAndSurvivesBrokenFile() throws Exception {
        assertFalse(TestGame.runWithoutOp("/horyzenmoblevel reload").contains("reloaded"));
        assertTrue(config("{ broken").contains("Mob level config reloaded"));
        // A broken file is left as it was, not overwritten with the defaults.
        assertEquals("{ broken", Files.readString(CONFIG));
        // The defaults apply, with no +80 overworld bonus.
        assertTrue(MobLevelSystem.getLevel(TestGame.summon("zombie", 5003, 64, 5000)) < 81);
    }

    /** Killing a levelled mob rolls its bonus drops: the count scaled by its loot multiplier, and a reforge stone. */
    @Test
    void levelledKillDrops() throws Exception {
        // Three emeralds × the 2.0 loot multiplier = 6; the reforge stone doesn't scale, so it
        // stays one.
        config(LEVEL_81 + ",\"bonus_drops\":[{\"item\":\"minecraft:emerald\",\"chance\":1.0,\"min_count\":3,\"max_count\":3},"
                + "{\"item\":\"horyzencore:reforge_stone\",\"chance\":1.0,\"scale_with_loot\":false}]}");
        Mob skeleton = TestGame.summon("skeleton", 5003, 64, 5000);
        TestGame.run("attack " + skeleton.m_19879_() + " 1000");
        List<ItemStack> drops = new java.util.ArrayList<>();
        for (Entity e : TestGame.player().m_284548_().m_8583_()) {
            if (e instanceof ItemEntity item && e.m_20280_(skeleton) < 1) drops.add(item.m_32055_());
        }
        assertEquals(6, drops.stream().filter(s -> s.m_150930_(item("emerald"))).mapToInt(ItemStack::m_41613_).sum());
        assertEquals(1, drops.stream().filter(s -> ForgeRegistries.ITEMS.getKey(s.m_41720_()).toString().equals("horyzencore:reforge_stone")).count());
    }

    /** Job 25: the global loot modifier horyzencore:mob_loot_scaling scales the loot of a levelled mob killed by a player. */
    @Test
    void mobLootScaling() throws Exception {
        config(LEVEL_81 + "}");
        // Killed level-81 zombies drop the rotten flesh of their loot table (0-2) doubled.
        List<Integer> flesh = new java.util.ArrayList<>();
        // Drops are random: up to 40 kills, stopping once a stack above 2 shows the doubling. 0 to
        // 2 doubled gives 0, 2 or 4, so every count is even.
        for (int i = 0; i < 40 && flesh.stream().noneMatch(n -> n > 2); i++) {
            Mob zombie = TestGame.summon("zombie", 5003, 64, 5000);
            TestGame.run("attack " + zombie.m_19879_() + " 1000");
            for (Entity e : TestGame.player().m_284548_().m_8583_()) {
                if (!(e instanceof ItemEntity drop) || e.m_20280_(zombie) >= 1) continue;
                if (drop.m_32055_().m_150930_(item("rotten_flesh"))) flesh.add(drop.m_32055_().m_41613_());
                // Each kill's drops are removed so the next kill counts only its own.
                e.m_146870_();
            }
        }
        assertTrue(flesh.stream().anyMatch(n -> n > 2) && flesh.stream().allMatch(n -> n % 2 == 0), flesh.toString());
        Mob skeleton = TestGame.summon("skeleton", 5003, 64, 5000);
        ServerPlayer p = TestGame.player();
        assertEquals(10, rolled(skeleton, null), "no player kill: unchanged");
        assertEquals(10, rolled(TestGame.summon("wither", 5003, 64, 5003), p), "bosses are skipped");
    }

    private static int rolled(Mob victim, ServerPlayer killer) {
        // A fixed stack of 10 bones and seed 1 make the outcome repeatable; only the modifier may
        // change the sum.
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        loot.add(new ItemStack(BONE.get(), 10));
        Map<net.minecraft.world.level.storage.loot.parameters.LootContextParam<?>, Object> params = new java.util.HashMap<>();
        params.put(LootContextParams.f_81455_, victim);
        params.put(LootContextParams.f_81457_, victim.m_269291_().m_269264_());
        // Without a killing player the modifier must leave the loot unchanged.
        if (killer != null) params.put(LootContextParams.f_81456_, killer);
        LootContext ctx = new LootContext(RandomSource.create(1), params, new ResourceLocation("minecraft", "entities/skeleton"));
        return LootModifierManager.apply(loot, ctx).stream().mapToInt(ItemStack::m_41613_).sum();
    }
}
