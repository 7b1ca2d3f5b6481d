package me.odin.horyzencore.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.origin.CharacterChooseScreen;
import me.odin.horyzencore.progression.ProgressionItems;
import me.odin.horyzencore.stats.HoryzenStatsSystem;
import me.odin.horyzencore.util.PlayerData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class DialogueTest {
    /**
     * Used both to summon the boss and to read and reset its kill count, so both must name the
     * same entity type.
     */
    public static final ResourceLocation COLOSSUS = new ResourceLocation("legendary_monsters", "overgrown_colossus");

    /** The open screen drawn once its opening animation has run, with the current line's text revealed by a click. */
    static String shown() {
        try {
            // Waits in real time rather than ticks, so the opening animation has run before the
            // click. An interrupt fails the test instead of being ignored.
            Thread.sleep(420);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return TestGame.run("click 10 10", "screen");
    }

    /** Clicks through the open dialogue (each line: reveal, then continue); returns what the player saw. */
    static String finish() {
        StringBuilder out = new StringBuilder();
        // Capped at 40 clicks so a dialogue that never closes cannot hang the test. At two clicks
        // per line, that allows at most 20 lines.
        for (int i = 0; i < 40 && TestGame.client().f_91080_ instanceof DialogueScreen; i++) out.append(TestGame.run("click 10 10")).append('\n');
        return out.toString();
    }

    /** Goes to the lobby NPC, right-clicks it and clicks through its dialogue. */
    public static void talk(String npc, double x, double y, double z) {
        // The 25 ticks after the teleport come before the interact, which finds the NPC by name.
        TestGame.run("/tp Dev horyzencore:horyzen_lobby " + x + " " + y + " " + z, "tick 25", "interact " + npc);
        finish();
    }

    /** Kills another mod's boss (as the stand-in holds it) near (x, z) in the overworld. */
    public static void summonColossus(double x, double z) {
        // The player lands 3 blocks short of the boss on z (z 457.5 for a boss at 460.5), so the
        // kill happens next to them.
        TestGame.run("/tp Dev minecraft:overworld " + x + " 70 " + (z - 3));
        TestGame.kill(TestGame.summon(COLOSSUS.toString(), x, 70, z));
    }

    /** Job 14: right-clicking Ragon opens his dialogue; its line actions run (quest book, class choice) and the stage is saved. */
    @Test
    void dialogues() {
        ServerPlayer p = TestGame.player();
        // An empty stage puts Ragon's quest back at its start, so the intro dialogue runs.
        PlayerQuestData.setQuestStage(p, "ragon_quest", "");
        // Read before the dialogue, because whether the class screen opens at its end depends on
        // it.
        boolean classChosen = HoryzenStatsSystem.getStats(p).isClassChosen();
        TestGame.run("/tp Dev horyzencore:horyzen_void 11.5 70 14.5", "tick 30");
        Entity ragon = NpcTest.at(11.5, 17.5);
        TestGame.run("interact " + ragon.m_19879_());
        assertTrue(shown().contains("Ah... so you've finally arrived."));
        String out = finish();
        // The quest book belongs to FTB Quests, which is not loaded here.
        assertTrue(out.contains("Item not found: ftbquests:book"), out);
        assertEquals("intro", PlayerQuestData.getQuestStage(p, "ragon_quest"));
        if (classChosen) {
            assertNull(TestGame.client().f_91080_);
        } else {
            assertInstanceOf(CharacterChooseScreen.class, TestGame.client().f_91080_);
            // ENTER confirms the class selected on the screen.
            TestGame.run("type ENTER");
            assertTrue(HoryzenStatsSystem.getStats(p).isClassChosen());
        }

        // The next visit shows the next stage; Escape closes without advancing it.
        TestGame.run("interact " + ragon.m_19879_());
        assertTrue(shown().contains("Your first task is to find an key."));
        TestGame.run("type ESCAPE");
        assertNull(TestGame.client().f_91080_);
        assertEquals("intro", PlayerQuestData.getQuestStage(p, "ragon_quest"));
    }

    /** Job 14: Valerea's kill requirement refuses until the boss is killed, then goes through the confirm screen to the reward. */
    @Test
    void valereaQuestChain() {
        ServerPlayer p = TestGame.player();
        // The kill count and both one-time reward flags are cleared so the reward can be counted
        // as new.
        KillTracker.resetKills(p, COLOSSUS);
        PlayerData.persisted(p).m_128473_("horyzencore_received_sandstone");
        PlayerData.persisted(p).m_128473_("horyzencore_received_enderpearl_hint");
        PlayerQuestData.setQuestStage(p, "valerea_quest", "nature_crystal_turnin");
        TestGame.run("/tp Dev horyzencore:horyzen_lobby 100.5 83 66.5", "tick 25", "interact Valerea");
        assertTrue(shown().contains("You need to defeat the Overgrown Colossus."));
        finish();
        // Without the kill, the stage stays at the turn-in.
        assertEquals("nature_crystal_turnin", PlayerQuestData.getQuestStage(p, "valerea_quest"));

        summonColossus(460.5, 460.5);
        TestGame.run("/tp Dev horyzencore:horyzen_lobby 100.5 83 66.5", "interact Valerea");
        assertInstanceOf(RequirementConfirmScreen.class, TestGame.client().f_91080_);
        TestGame.run("click 10 10"); // shows the whole message and the options
        TestGame.click(TestGame.run("screen"), "[ Confirm ]");
        assertInstanceOf(DialogueScreen.class, TestGame.client().f_91080_);
        // Counts are taken before the last lines, whose actions hand out the reward.
        int sandstone = TestGame.count("minecraft:sandstone"), paper = TestGame.count("minecraft:paper");
        finish();
        assertEquals(sandstone + 4, TestGame.count("minecraft:sandstone"));
        assertEquals(paper + 1, TestGame.count("minecraft:paper"));
        assertTrue(p.m_150109_().f_35974_.stream().anyMatch(s -> s.m_41786_().getString().equals("\u00a7fHint")));
        assertEquals("leonidas_wait", PlayerQuestData.getQuestStage(p, "valerea_quest"));
        assertEquals(0, KillTracker.getKills(p, COLOSSUS)); // the kill was handed in
    }

    /** Job 14: Necron only answers "..." until the player killed the Enraged Dead King, then tells his story once. */
    @Test
    void necron() {
        ServerPlayer p = TestGame.player();
        CompoundTag data = PlayerData.persisted(p);
        PlayerQuestData.setQuestStage(p, "necron_quest", "");
        // Necron's story is gated on this persisted flag, which is set to true further down.
        data.m_128473_("killed_enraged_dead_king");
        TestGame.run("/tp Dev minecraft:overworld 480.5 70 477.5");
        HoryzenNpcEntity necron = NpcRegistry.NPC.get().m_20615_(p.m_9236_());
        // Placed 3 blocks along z from where the player was teleported (477.5).
        necron.m_7678_(480.5, 70, 480.5, 0, 0);
        necron.setNpcName("Necron");
        necron.setDialogueId("necron");
        p.m_9236_().m_7967_(necron);

        TestGame.run("interact " + necron.m_19879_());
        String silent = shown();
        assertTrue(silent.contains("\"...\""), silent);
        finish();
        // The silent reply leaves the quest stage empty.
        assertEquals("", PlayerQuestData.getQuestStage(p, "necron_quest"));

        data.m_128379_("killed_enraged_dead_king", true);
        TestGame.run("interact " + necron.m_19879_());
        assertTrue(shown().contains("Greetings Wanderer..."));
        finish();
        assertEquals("done", PlayerQuestData.getQuestStage(p, "necron_quest"));
    }

    /** Clicking an NPC consumes the click on the client too, so the held item is not used as well. */
    @Test
    void npcClickDoesNotUseHeldItem() {
        PlayerQuestData.setQuestStage(TestGame.player(), "valerea_quest", "complete");
        TestGame.run("/tp Dev horyzencore:horyzen_lobby 100.5 83 66.5", "tick 25");
        // The book goes in slot 8, which "select 8" makes the held item that the click must not
        // use.
        TestGame.player().m_150109_().m_6836_(8, new ItemStack(ProgressionItems.HORYZEN_BOOK.get()));
        TestGame.run("select 8", "interact Valerea");
        assertInstanceOf(DialogueScreen.class, TestGame.client().f_91080_);
        // Closes the screen so later tests start without one open.
        TestGame.run("close");
    }

    /** The dialogue's answering packets do nothing when the server opened no dialogue. */
    @Test
    void answersWithoutDialogueAreRefused() {
        TestGame.run("relog"); // a fresh login has no dialogue open
        ServerPlayer p = TestGame.player();
        // Each packet below, if accepted, would change one of these: the Valerea tag, the quest
        // stage or the kill count.
        PlayerData.persisted(p).m_128473_(TeleportoHandler.TALKED_TO_VALEREA_TAG);
        PlayerQuestData.setQuestStage(p, "valerea_quest", "nature_crystal_turnin");
        summonColossus(500.5, 500.5);
        int kills = KillTracker.getKills(p, COLOSSUS);
        TestGame.run("/tp Dev horyzencore:horyzen_lobby 100.5 83 66.5", "tick 25");

        ModNetwork.CHANNEL.sendToServer(new DialogueActionPacket("give_lobby_fish"));
        ModNetwork.CHANNEL.sendToServer(new DialogueFinishedPacket("valerea_quest", "complete"));
        ModNetwork.CHANNEL.sendToServer(new RequirementConfirmResponsePacket("valerea", "nature_crystal_turnin", true));
        // One tick lets the server handle all three packets before the checks.
        TestGame.run("tick 1");
        assertFalse(PlayerData.persisted(p).m_128471_(TeleportoHandler.TALKED_TO_VALEREA_TAG));
        assertEquals("nature_crystal_turnin", PlayerQuestData.getQuestStage(p, "valerea_quest"));
        assertEquals(kills, KillTracker.getKills(p, COLOSSUS));
        assertNull(TestGame.client().f_91080_);
    }
}
