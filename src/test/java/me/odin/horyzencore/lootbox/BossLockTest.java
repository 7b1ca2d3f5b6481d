package me.odin.horyzencore.lootbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.npc.DialogueTest;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

class BossLockTest {
    private static final String GUARDIAN = "legendary_monsters:ancient_guardian";

    static ItemStack stack(String id) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)));
    }

    /** What the player saw since the log had {@code from} lines (also what was sent outside a console line). */
    static String seenSince(int from) {
        List<String> log = TestGame.client().hostLog();
        return String.join("\n", log.subList(from, log.size()));
    }

    /**
     * Job 19: a boss kill is recorded and synced; at a placed crafting table the diamond sword the grid's recipe shows
     * can't be taken, only a message is shown (the result-slot click lock), and the locked result is emptied; the
     * tooltip names the boss; once the bosses are killed, the sword is crafted from the ingredients.
     */
    @Test
    void bossGatedCrafting() {
        ServerPlayer p = TestGame.player();
        // Forget earlier kills of the first two bosses of the rarity chain, then kill the first.
        CompoundTag killed = p.getPersistentData().m_128469_("PlayerPersisted").m_128469_("HoryzenBossLocks").m_128469_("KilledBosses");
        killed.m_128473_(DialogueTest.COLOSSUS.toString());
        killed.m_128473_(GUARDIAN);
        TestGame.run("close", "tick 20"); // the blocked message is sent at most once per 20 ticks, counted from world time 0
        // The log size is taken before the summon, so only what the kill produced is checked.
        int from = TestGame.client().hostLog().size();
        DialogueTest.summonColossus(520.5, 520.5);
        assertTrue(seenSince(from).contains("Unlocked: Overgrown Colossus"));

        // A diamond sword is a rare lootbox reward: the next boss of the chain, the Ancient Guardian, still locks it.
        // The client knows the colossus is dead, so its tooltip names the Ancient Guardian.
        ItemStack blade = stack("minecraft:diamond_sword").m_41714_(Component.m_237113_("Not owned"));
        StringBuilder tooltip = new StringBuilder();
        for (Component line : blade.getTooltipLines(TestGame.client().f_91074_, TooltipFlag.Default.NORMAL)) tooltip.append(line.getString()).append('\n');
        assertTrue(tooltip.toString().contains("Crafting Locked behind: Ancient Guardian"), tooltip.toString());

        // With the inventory empty, each /give below lands in hotbar slot 0, which the menu
        // numbers 37.
        p.m_150109_().m_6211_();
        TestGame.hold(stack("minecraft:crafting_table"));
        TestGame.run("place 521 70 519", "useon 521 70 519");
        AbstractContainerMenu crafting = p.f_36096_;
        for (int cell : new int[]{2, 5, 8}) { // the middle column: diamond, diamond, stick
            TestGame.run("/give Dev minecraft:" + (cell == 8 ? "stick" : "diamond"));
            TestGame.clickSlot(37); // hotbar 0
            TestGame.clickSlot(cell);
        }
        String seen = TestGame.clickSlot(0); // clicked: the lock cancels it, so nothing is picked up
        assertTrue(seen.contains("Crafting Table blocked: Diamond Sword requires Ancient Guardian"), seen);
        // Nothing is carried after the blocked click, but the result is still shown until the next
        // tick.
        assertTrue(crafting.m_142621_().m_41619_());
        assertFalse(crafting.f_38839_.get(0).m_7993_().m_41619_());
        // Only the result slot is locked: grid slot 1 and the outside-window click (-999) pass.
        assertFalse(HoryzenLootboxBossRecipeLocks.shouldBlockClick(crafting, 1, p));
        assertFalse(HoryzenLootboxBossRecipeLocks.shouldBlockClick(crafting, -999, p));
        // The locked result is emptied on the tick after, not during the click.
        TestGame.run("tick 1");
        assertTrue(crafting.f_38839_.get(0).m_7993_().m_41619_());

        // A common reward has no boss: it is neither blocked nor emptied.
        crafting.f_38839_.get(0).m_5852_(stack("minecraft:wooden_sword"));
        assertFalse(HoryzenLootboxBossRecipeLocks.shouldBlockClick(crafting, 0, p));
        TestGame.run("tick 1");
        assertFalse(crafting.f_38839_.get(0).m_7993_().m_41619_());

        // With the Ancient Guardian dead too, the grid (touched again) crafts the sword.
        TestGame.kill(TestGame.summon(GUARDIAN, 522.5, 70, 522.5));
        // Picking the stick up and putting it back makes the grid recompute its result now that
        // the Guardian is dead.
        TestGame.clickSlot(8);
        TestGame.clickSlot(8);
        TestGame.clickSlot(0);
        assertEquals("minecraft:diamond_sword", String.valueOf(ForgeRegistries.ITEMS.getKey(crafting.m_142621_().m_41720_())));
        // Grid cells are slots 1 to 9; one craft uses up the single item in each.
        for (int cell = 1; cell <= 9; cell++) assertTrue(crafting.f_38839_.get(cell).m_7993_().m_41619_(), "ingredients used up");
        TestGame.run("close");
    }

    /** Job 19 at a placed furnace: with iron ingots locked in the config, the smelted ingot can't be taken, only a message is shown. */
    @Test
    void bossGatedSmelting() throws IOException {
        Path config = FMLPaths.CONFIGDIR.get().resolve("horyzencore_lootbox_boss_locks.json");
        // The original file is restored and reloaded in the finally block, so later tests get the
        // normal locks.
        String original = Files.readString(config);
        try {
            JsonObject json = JsonParser.parseString(original).getAsJsonObject();
            json.getAsJsonObject("item_requirements").addProperty("minecraft:iron_ingot", "fdbosses:malkuth");
            Files.writeString(config, json.toString());
            // Locks are read from the file only by init, so it is called after each write.
            HoryzenLootboxBossRecipeLocks.init();
            ServerPlayer p = TestGame.player();
            TestGame.run("close", "/tp Dev minecraft:overworld 540.5 70 540.5");
            p.m_150109_().m_6211_();
            TestGame.hold(stack("minecraft:furnace"));
            TestGame.run("place 541 70 542", "useon 541 70 542");
            for (int slot : new int[]{0, 1}) { // raw iron into the input, coal into the fuel slot
                TestGame.run("/give Dev minecraft:" + (slot == 0 ? "raw_iron" : "coal"));
                // In a furnace menu hotbar slot 0 is 30; menu slot 0 is the input and 1 the fuel.
                TestGame.clickSlot(30); // hotbar 0
                TestGame.clickSlot(slot);
            }
            // A furnace smelts one item in 200 ticks; the menu is reopened to read the finished
            // output in slot 2.
            TestGame.run("close", "tick 200", "useon 541 70 542");
            AbstractContainerMenu furnace = p.f_36096_;
            assertEquals("minecraft:iron_ingot", String.valueOf(ForgeRegistries.ITEMS.getKey(furnace.f_38839_.get(2).m_7993_().m_41720_())));
            String seen = TestGame.clickSlot(2);
            assertTrue(seen.contains("Furnace blocked: Iron Ingot requires Malkuth"), seen);
            assertTrue(furnace.m_142621_().m_41619_());
            TestGame.run("close");
        } finally {
            Files.writeString(config, original);
            HoryzenLootboxBossRecipeLocks.init();
        }
    }
}
