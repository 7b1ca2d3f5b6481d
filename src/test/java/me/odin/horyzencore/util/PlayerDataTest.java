package me.odin.horyzencore.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.tree.CommandNode;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.npc.PlayerQuestData;
import me.odin.horyzencore.world.LobbyStructurePlacer;
import me.odin.horyzencore.world.VoidStructurePlacer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

class PlayerDataTest {
    /** Job 46: player data: horyzencore* keys kept under PlayerPersisted and readable after relog and death. */
    @Test
    void playerData() {
        ServerPlayer p = TestGame.player();
        p.getPersistentData().m_128405_("horyzencore_core_legacy", 7); // written at the root, as older saves did
        p.getPersistentData().m_128405_("core_other", 3);
        PlayerData.putString(p, "horyzencore_core_note", "kept");
        TestGame.run("relog");
        p = TestGame.player();
        assertFalse(p.getPersistentData().m_128441_("horyzencore_core_legacy"));
        assertEquals(7, PlayerData.persisted(p).m_128451_("horyzencore_core_legacy"));
        assertEquals(3, p.getPersistentData().m_128451_("core_other")); // not the mod's key: left at the root
        // A stale root copy never overwrites the persisted value.
        p.getPersistentData().m_128359_("horyzencore_core_note", "stale");
        TestGame.run("die");
        p = TestGame.player();
        assertEquals(7, PlayerData.getInt(p, "horyzencore_core_legacy"));
        assertEquals("kept", PlayerData.getString(p, "horyzencore_core_note"));
        PlayerData.remove(p, "horyzencore_core_legacy");
        PlayerData.remove(p, "horyzencore_core_note");
    }

    /** Issue 9: Valerea's next stage continues after relog; the lobby fish return point works for Teleporto after relog. */
    @Test
    void valereaStageAndLobbyFishReturnSurviveRelog() {
        foreignItem("kubejs:lobby_fish");
        PlayerQuestData.setQuestStage(TestGame.player(), "valerea_quest", "");
        TestGame.run("/tp Dev horyzencore:horyzen_lobby 100.5 83 66.5", "tick 25", "interact Valerea");
        for (int i = 0; i < 12; i++) TestGame.run("click 10 10"); // six lines: reveal, then continue
        TestGame.run("relog", "interact Valerea");
        for (int i = 0; i < 10; i++) TestGame.run("click 10 10"); // her next dialogue ("Welcome back."): five lines
        assertEquals("nature_crystal_turnin", PlayerQuestData.getQuestStage(TestGame.player(), "valerea_quest"));

        TestGame.run("/tp Dev minecraft:overworld 30.5 70 -20.5", "/give Dev kubejs:lobby_fish");
        TestGame.run("select " + slotOf("kubejs:lobby_fish"), "use");
        assertEquals(LobbyStructurePlacer.HORYZEN_LOBBY, TestGame.player().m_9236_().m_46472_());
        TestGame.run("relog", "/tp Dev horyzencore:horyzen_lobby 84.5 86 53.5", "interact Teleporto");
        ServerPlayer p = TestGame.player();
        assertEquals(Level.f_46428_, p.m_9236_().m_46472_());
        assertEquals(30.5, p.m_20185_(), 1e-6);
        assertEquals(-20.5, p.m_20189_(), 1e-6);
    }

    /** Issue 9: the skeleton key can be claimed once, and after relog not again. */
    @Test
    void skeletonKeyClaimedOnceAcrossRelog() {
        foreignItem("irons_spellbooks:decrepit_key");
        ServerLevel voidLevel = TestGame.get().server.m_129880_(VoidStructurePlacer.HORYZEN_VOID);
        voidLevel.m_7731_(new BlockPos(12, 70, 6), foreignBlock("realmrpg_skeletons:unsaved_skeleton").m_49966_(), 3);
        PlayerData.remove(TestGame.player(), "horyzencore_decrepit_key_claimed");
        int before = count("irons_spellbooks:decrepit_key");
        TestGame.run("/tp Dev horyzencore:horyzen_void 12.5 71 8.5", "useon 12 70 6");
        assertEquals(before + 1, count("irons_spellbooks:decrepit_key"));
        TestGame.run("relog", "useon 12 70 6");
        assertEquals(before + 1, count("irons_spellbooks:decrepit_key"));
        TestGame.run("/tp Dev minecraft:overworld 0.5 70 0.5");
    }

    /** Issue 9: the advanced enchanting infuser unlock holds after death. */
    @Test
    void enchanterUnlockHoldsAfterDeath() {
        foreignItem("beyonddimensions:matter_compress_ball");
        TestGame.get().server.m_129783_().m_7731_(new BlockPos(40, 64, 40),
                foreignBlock("enchantinginfuser:advanced_enchanting_infuser").m_49966_(), 3);
        PlayerData.remove(TestGame.player(), "horyzencore.advanced_enchanting_infuser_unlocked");
        TestGame.run("/tp Dev minecraft:overworld 40.5 65 42.5", "/give Dev beyonddimensions:matter_compress_ball 2");
        String unlock = TestGame.run("select " + slotOf("beyonddimensions:matter_compress_ball"), "useon 40 64 40");
        assertTrue(unlock.contains("[sound] minecraft:entity.player.levelup"), unlock);
        TestGame.run("die", "/tp Dev minecraft:overworld 40.5 65 42.5", "/give Dev beyonddimensions:matter_compress_ball");
        String again = TestGame.run("select " + slotOf("beyonddimensions:matter_compress_ball"), "useon 40 64 40");
        assertTrue(again.contains("Advanced Enchanting Infuser is already unlocked."), again);
    }

    /** Issue 9: the guard-skill command runs on the first login only. */
    @Test
    void guardSkillOnFirstLoginOnly() {
        List<String> ran = recordEpicfight();
        PlayerData.remove(TestGame.player(), "horyzencore:epicfight_guard_given"); // as before Dev's first login
        TestGame.run("relog");
        TestGame.run("relog");
        assertEquals(1, ran.stream().filter(s -> s.equals("epicfight skill add Dev guard epicfight:guard")).count(), ran.toString());
        assertTrue(ran.contains("epicfight mode Dev epicfight"), ran.toString());
    }

    /**
     * Records what reaches Epic Fight's "epicfight" command (that mod is absent) through a catch-all argument that
     * keeps an earlier recorder running. Brigadier sends "epicfight skill add ..." only to a literal "skill" once
     * another test registered one, so the guard line is then recorded on that path too.
     */
    private static List<String> recordEpicfight() {
        List<String> ran = new ArrayList<>();
        var dispatcher = TestGame.get().server.m_129892_().m_82094_();
        CommandNode<CommandSourceStack> old = dispatcher.getRoot().getChild("epicfight");
        Command<CommandSourceStack> before = old == null || old.getChild("args") == null ? null : old.getChild("args").getCommand();
        ArgumentType<String> rest = r -> { String s = r.getRemaining(); r.setCursor(r.getString().length()); return s; };
        var root = Commands.m_82127_("epicfight").then(Commands.<String>m_82129_("args", rest)
                .executes(c -> { ran.add(c.getInput()); return before == null ? 1 : before.run(c); }));
        if (old != null && old.getChild("skill") != null) {
            root.then(Commands.m_82127_("skill").then(Commands.m_82127_("add").then(Commands.m_82129_("player", StringArgumentType.word())
                    .then(Commands.m_82127_("guard").then(Commands.m_82129_("skill", ResourceLocationArgument.m_106984_())
                    .executes(c -> { ran.add(c.getInput()); return 1; }))))));
        }
        dispatcher.register(root);
        return ran;
    }

    /** Stands in for an item of another mod (absent): registered once under its id. */
    private static void foreignItem(String id) {
        ResourceLocation rl = new ResourceLocation(id);
        synchronized (ForgeRegistries.ITEMS) {
            if (!ForgeRegistries.ITEMS.containsKey(rl)) ForgeRegistries.ITEMS.register(rl, new Item(new Item.Properties()));
        }
    }

    private static Block foreignBlock(String id) {
        ResourceLocation rl = new ResourceLocation(id);
        synchronized (ForgeRegistries.BLOCKS) {
            if (!ForgeRegistries.BLOCKS.containsKey(rl)) ForgeRegistries.BLOCKS.register(rl, new Block());
        }
        return ForgeRegistries.BLOCKS.getValue(rl);
    }

    private static int slotOf(String id) {
        List<ItemStack> items = TestGame.player().m_150109_().f_35974_;
        for (int i = 0; i < 9; i++) if (id.equals(String.valueOf(ForgeRegistries.ITEMS.getKey(items.get(i).m_41720_())))) return i;
        throw new AssertionError("no " + id + " in the hotbar");
    }

    private static int count(String id) {
        int n = 0;
        for (ItemStack s : TestGame.player().m_150109_().f_35974_) {
            if (id.equals(String.valueOf(ForgeRegistries.ITEMS.getKey(s.m_41720_())))) n += s.m_41613_();
        }
        return n;
    }
}
