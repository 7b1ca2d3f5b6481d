package me.odin.horyzencore.progression;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.origin.CharacterChooseScreen;
import me.odin.horyzencore.origin.ClassChoiceTest;
import me.odin.horyzencore.origin.OriginClassSystem;
import me.odin.horyzencore.skilltree.SkillPackets;
import me.odin.horyzencore.stats.HoryzenStatsSystem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

class ProgressionItemsTest {
    /** Empties the inventory, gives n of a horyzencore item into hotbar slot 0 and selects it. */
    private static ServerPlayer holding(String item, int n) {
        TestGame.run("tick 10");
        // Clearing first makes the given items land in slot 0, which "select 0" then picks.
        TestGame.player().m_150109_().m_6211_();
        TestGame.run("/give Dev horyzencore:" + item + " " + n, "select 0");
        return TestGame.player();
    }

    /**
     * The size of the held stack, used to see whether an item was used up.
     */
    private static int held(ServerPlayer p) { return p.m_150109_().m_36056_().m_41613_(); }

    /** Job 11: the progression items and reforge stones are registered, the three items fill the creative tab, /give hands them out. */
    @Test
    void progressionItems() {
        TestGame.get();
        for (String id : List.of("respec_tome", "class_reset_token", "horyzen_book", "reforge_stone", "greater_reforge_stone",
                "masterwork_reforge_stone", "whetstone", "fire_stone", "ice_stone", "venom_stone", "storm_stone")) {
            // An unknown id resolves to the registry's default item, so any other value means the
            // id is registered.
            assertNotEquals(Items.f_41852_, ForgeRegistries.ITEMS.getValue(new ResourceLocation("horyzencore", id)), id);
        }
        // The tabs must be built before their display items can be read.
        CreativeModeTabs.buildAllTabContents(true);
        assertTrue(CreativeModeTabs.get(CreativeModeTabs.f_256869_).getDisplayItems().stream().map(ClassChoiceTest::id).toList()
                .containsAll(List.of("horyzencore:respec_tome", "horyzencore:class_reset_token", "horyzencore:horyzen_book")));
        ServerPlayer p = holding("respec_tome", 1);
        assertEquals("horyzencore:respec_tome", ClassChoiceTest.id(p.m_150109_().m_36056_()));
    }

    /** Job 9: the Respec Tome opens the RespecScreen; moving points and Confirm redistributes them and uses the tome. */
    @Test
    void respecTome() {
        ClassChoiceTest.ensureClass();
        ServerPlayer p = holding("respec_tome", 2);
        HoryzenStatsSystem.PlayerStats stats = HoryzenStatsSystem.getStats(p);
        // Puts 3 invested points on the second stat above the class base, for the tome to move.
        int[] stats0 = OriginClassSystem.classBaseStats(stats.getChosenClass());
        stats0[1] += 3;
        OriginClassSystem.applyStatsArray(stats, stats0);
        HoryzenStatsSystem.syncToClient(p);
        TestGame.run("use");
        assertInstanceOf(RespecScreen.class, TestGame.client().f_91080_);
        // Rows start at y 172, 17 apart; minus at x 421, plus at x 487; Confirm at 471,326 (854x480 screen).
        for (int i = 0; i < 3; i++) TestGame.run("click 425 193", "click 491 176");
        // Clicks inside the Confirm button, which starts at 471,326.
        String out = TestGame.run("click 480 330");
        int[] want = OriginClassSystem.classBaseStats(stats.getChosenClass());
        want[0] += 3;
        assertArrayEquals(want, OriginClassSystem.statsArray(stats));
        assertTrue(out.contains("Your attributes were redistributed"), out);
        // Two tomes were given and one was used up.
        assertEquals(1, held(p));
        // Nothing invested any more: the tome refuses and no screen opens.
        OriginClassSystem.applyStatsArray(stats, OriginClassSystem.classBaseStats(stats.getChosenClass()));
        assertTrue(TestGame.run("use").contains("no invested points"));
        assertEquals(1, held(p));
    }

    /** Job 10: the Class Reset Token opens the class screen in reset mode; a new class keeps the invested points and uses the token. */
    @Test
    void classResetToken() {
        List<String> ran = TestGame.recordOtherModsCommands();
        ClassChoiceTest.ensureClass();
        ServerPlayer p = holding("class_reset_token", 2);
        HoryzenStatsSystem.PlayerStats stats = HoryzenStatsSystem.getStats(p);
        int[] samurai = OriginClassSystem.classBaseStats("samurai");
        // 4 points above Samurai's base that the new class must keep.
        samurai[1] += 4;
        // Set explicitly, since an earlier test may have left a different class chosen.
        stats.setChosenClass("samurai");
        OriginClassSystem.applyStatsArray(stats, samurai);
        HoryzenStatsSystem.syncToClient(p);
        Horyzencore.CHANNEL.sendToServer(new SkillPackets.RequestC2S(SkillPackets.Request.UNLOCK, "awakening"));
        TestGame.run("use");
        assertInstanceOf(CharacterChooseScreen.class, TestGame.client().f_91080_);
        // D moves the selection one class on, from Samurai to Prisoner.
        String out = TestGame.run("type D", "type ENTER", "tick 21");
        assertEquals("prisoner", stats.getChosenClass());
        int[] want = OriginClassSystem.classBaseStats("prisoner");
        want[1] += 4;
        assertArrayEquals(want, OriginClassSystem.statsArray(stats));
        // Prisoner's dodge skill replaces Samurai's roll.
        assertTrue(ran.contains("epicfight skill add Dev dodge epicfight:step"), ran.toString());
        assertTrue(out.contains("refunded for your new class"), out);
        assertEquals(1, held(p));
        // Choosing the class one already has keeps the token.
        TestGame.run("use");
        assertTrue(TestGame.run("type D", "type ENTER", "tick 21").contains("already your class"));
        assertEquals("prisoner", stats.getChosenClass());
        assertEquals(1, held(p));
        // Without a token's session the choose-class packet changes nothing.
        Horyzencore.CHANNEL.sendToServer(new OriginClassSystem.ChooseClassC2SPacket("confessor"));
        assertEquals("prisoner", stats.getChosenClass());
    }
}
