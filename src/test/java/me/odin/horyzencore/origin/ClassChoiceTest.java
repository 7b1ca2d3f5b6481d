/*
 * Runs the class choice in a live game. The first test clears the chosen class, steps through
 * Ragon's dialogue to the class screen and confirms Samurai. It then checks the stats, gear, the
 * dodge-skill command and the client's copy of the stats, and shows that a later choose packet is
 * ignored. The second test writes the classes config file in three states, reloads it each time,
 * and restores the defaults afterwards. Other tests call ensureClass before they need a class.
 */
package me.odin.horyzencore.origin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.npc.DialogueScreen;
import me.odin.horyzencore.npc.PlayerQuestData;
import me.odin.horyzencore.npc.dialogues.RagonDialogues;
import me.odin.horyzencore.stats.HoryzenStatsSystem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class ClassChoiceTest {
    /** Chooses samurai through the class packet when no test has chosen a class yet. */
    public static void ensureClass() {
        // A choose packet sent after a class is set changes nothing, as classChoice checks, so it
        // is only sent when no class is chosen.
        if (!HoryzenStatsSystem.getStats(TestGame.player()).isClassChosen()) {
            Horyzencore.CHANNEL.sendToServer(new OriginClassSystem.ChooseClassC2SPacket("samurai"));
            // The tick lets the server handle the packet before the caller reads the stats.
            TestGame.run("tick");
        }
    }

    public static String id(ItemStack stack) { return ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString(); }

    /** Job 3: Ragon's last dialogue line opens the class screen; Confirm gives the class's stats, gear and dodge skill. */
    @Test
    void classChoice() {
        // Recording starts before the choice so that the epicfight command sent on Confirm is
        // captured.
        List<String> ran = TestGame.recordOtherModsCommands();
        ServerPlayer p = TestGame.player();
        HoryzenStatsSystem.PlayerStats stats = HoryzenStatsSystem.getStats(p);
        stats.setClassChosen(false);
        // Syncing makes the client's copy agree that no class is chosen.
        HoryzenStatsSystem.syncToClient(p);
        // An empty stage restarts Ragon's quest from its first dialogue.
        PlayerQuestData.setQuestStage(p, RagonDialogues.QUEST_KEY, "");
        // An empty inventory means the gear checks below only see what the class handed out.
        p.m_150109_().m_6211_();
        // The regex cuts the entities listing down to the digits after "entity" on Ragon's npc
        // line; (?s) lets .* cross newlines, so "entity 57 horyzencore:npc \"Ragon, the great\""
        // becomes "57".
        String ragon = TestGame.run("tick 10", "/tp Dev horyzencore:horyzen_void 11.5 70 14.5", "entities")
                .replaceAll("(?s).*entity (\\d+) horyzencore:npc \"Ragon.*", "$1");
        String out = TestGame.run("interact " + ragon);
        assertInstanceOf(DialogueScreen.class, TestGame.client().f_91080_, ragon + out);
        // Each line takes a reveal click and a continue click, and after twelve clicks the last
        // line has opened the class screen.
        for (int i = 0; i < 12; i++) TestGame.run("click 10 10");
        assertInstanceOf(CharacterChooseScreen.class, TestGame.client().f_91080_);
        assertTrue(TestGame.run("screen").contains("\"Samurai\""));
        TestGame.run("type ENTER", "tick 21");
        assertNull(TestGame.client().f_91080_);
        assertEquals("samurai", stats.getChosenClass());
        // A fresh classes file gives Samurai constitution 10 and agility 8.
        assertArrayEquals(new int[] {10, 13, 11, 8, 12, 8, 8, 10}, OriginClassSystem.statsArray(stats));
        assertEquals("minecraft:iron_sword", id(p.m_150109_().m_36056_()));
        // Armor index 3 is the head slot, and offhand index 0 is the only offhand slot.
        assertEquals("minecraft:chainmail_helmet", id(p.m_150109_().f_35975_.get(3)));
        assertEquals("minecraft:shield", id(p.m_150109_().f_35976_.get(0)));
        assertTrue(ran.contains("epicfight skill add Dev dodge epicfight:roll"), ran.toString());
        assertEquals("samurai", HoryzenStatsSystem.getStats(TestGame.client().f_91074_).getChosenClass());
        // A second choice without a Class Reset Token changes nothing.
        Horyzencore.CHANNEL.sendToServer(new OriginClassSystem.ChooseClassC2SPacket("prisoner"));
        assertEquals("samurai", stats.getChosenClass());
        // 13 is the second entry of the array above, left unchanged.
        assertEquals(13, stats.getStaerke());
    }

    /** The class file: a bad entry is skipped and stats clamped; unreadable JSON gives the built-in classes; a missing file is rewritten. */
    @Test
    void classConfigFile() throws IOException {
        TestGame.get();
        Path file = Paths.get("config", "horyzencore_classes.json");
        try {
            // The JSON holds one valid entry and one without an id, which is dropped. Its mind of
            // 150 is clamped to 99, "*3" sets the stack count, and the missing dodge skill
            // defaults to epicfight:roll.
            Files.writeString(file, "{\"classes\":[{\"id\":\"monk\",\"display_name\":\"Monk\",\"stats\":{\"mind\":150},"
                    + "\"equipment\":{\"main_hand\":\"minecraft:stick*3\"}},{\"display_name\":\"No id\"}]}");
            OriginClassSystem.loadConfig();
            List<OriginClassSystem.CharacterClassData> classes = OriginClassSystem.CLASS_CONFIG.parse();
            assertEquals(1, classes.size());
            assertEquals(99, classes.get(0).getStat("mind", 0));
            assertEquals(3, classes.get(0).mainHand.m_41613_());
            assertEquals("epicfight:roll", classes.get(0).dodgeSkill);
            // Unparseable JSON makes the loader fall back to the three built-in classes.
            Files.writeString(file, "{ not json");
            OriginClassSystem.loadConfig();
            assertEquals(List.of("samurai", "prisoner", "confessor"), OriginClassSystem.CLASS_CONFIG.parse().stream().map(c -> c.id).toList());
            Files.delete(file);
            OriginClassSystem.loadConfig();
            assertTrue(Files.readString(file).contains("\"confessor\""));
            assertEquals(10, OriginClassSystem.CLASS_CONFIG.findById("samurai").getStat("constitution", 0));
            assertEquals(8, OriginClassSystem.CLASS_CONFIG.findById("samurai").getStat("agility", 0));
        } finally {
            // Deleting the file and reloading leaves the default classes for later tests, even if
            // an assertion failed.
            Files.deleteIfExists(file);
            OriginClassSystem.loadConfig();
        }
    }
}
