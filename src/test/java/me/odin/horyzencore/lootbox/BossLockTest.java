package me.odin.horyzencore.lootbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.npc.DialogueTest;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.registries.ForgeRegistries;

class BossLockTest {
    static ItemStack stack(String id) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)));
    }

    /** What the player saw since the log had {@code from} lines (also what was sent outside a console line). */
    static String seenSince(int from) {
        List<String> log = TestGame.client().hostLog();
        return String.join("\n", log.subList(from, log.size()));
    }

    /**
     * Job 19: a boss kill is recorded and synced; a click on a locked crafting or smelting result does nothing but
     * show a message (the result-slot click lock), a locked crafting result is emptied, and the tooltip names the boss.
     */
    @Test
    void bossGatedCrafting() {
        ServerPlayer p = TestGame.player();
        // Forget an earlier kill of the first boss of the rarity chain, then kill it.
        p.getPersistentData().m_128469_("PlayerPersisted").m_128469_("HoryzenBossLocks").m_128469_("KilledBosses")
                .m_128473_(DialogueTest.COLOSSUS.toString());
        TestGame.run("tick 20"); // the blocked message is sent at most once per 20 ticks, counted from world time 0
        int from = TestGame.client().hostLog().size();
        DialogueTest.summonColossus(520.5, 520.5);
        assertTrue(seenSince(from).contains("Unlocked: Overgrown Colossus"));

        // A diamond sword is a rare lootbox reward: the next boss of the chain, the Ancient Guardian, still locks it.
        // The client knows the colossus is dead, so its tooltip names the Ancient Guardian.
        ItemStack blade = stack("minecraft:diamond_sword").m_41714_(Component.m_237113_("Not owned"));
        StringBuilder tooltip = new StringBuilder();
        for (Component line : blade.getTooltipLines(TestGame.client().f_91074_, TooltipFlag.Default.NORMAL)) tooltip.append(line.getString()).append('\n');
        assertTrue(tooltip.toString().contains("Crafting Locked behind: Ancient Guardian"), tooltip.toString());

        p.m_5893_(new SimpleMenuProvider((id, inv, pl) -> new CraftingMenu(id, inv), Component.m_237113_("Crafting")));
        AbstractContainerMenu crafting = p.f_36096_;
        crafting.f_38839_.get(0).m_5852_(stack("minecraft:diamond_sword"));
        from = TestGame.client().hostLog().size();
        crafting.m_150399_(0, 0, ClickType.PICKUP, p); // clicked: the lock cancels it, so nothing is picked up
        assertTrue(crafting.m_142621_().m_41619_());
        assertFalse(crafting.f_38839_.get(0).m_7993_().m_41619_());
        assertFalse(HoryzenLootboxBossRecipeLocks.shouldBlockClick(crafting, 1, p));
        assertFalse(HoryzenLootboxBossRecipeLocks.shouldBlockClick(crafting, -999, p));
        TestGame.run("tick 1");
        assertTrue(seenSince(from).contains("Crafting Table blocked: Diamond Sword requires Ancient Guardian"), seenSince(from));
        assertTrue(crafting.f_38839_.get(0).m_7993_().m_41619_());

        // A common reward has no boss: it is neither blocked nor emptied.
        crafting.f_38839_.get(0).m_5852_(stack("minecraft:wooden_sword"));
        assertFalse(HoryzenLootboxBossRecipeLocks.shouldBlockClick(crafting, 0, p));
        TestGame.run("tick 1");
        assertFalse(crafting.f_38839_.get(0).m_7993_().m_41619_());
        crafting.f_38839_.get(0).m_5852_(ItemStack.f_41583_);

        p.m_5893_(new SimpleMenuProvider((id, inv, pl) -> new FurnaceMenu(id, inv), Component.m_237113_("Furnace")));
        AbstractContainerMenu furnace = p.f_36096_;
        furnace.f_38839_.get(2).m_5852_(stack("minecraft:diamond_sword"));
        int swords = TestGame.count("minecraft:diamond_sword");
        from = TestGame.client().hostLog().size();
        furnace.m_150399_(2, 0, ClickType.QUICK_MOVE, p);
        TestGame.run("tick 1");
        assertTrue(seenSince(from).contains("Furnace blocked: Diamond Sword requires Ancient Guardian"), seenSince(from));
        assertEquals(swords, TestGame.count("minecraft:diamond_sword"));
        p.m_6915_();
    }
}
