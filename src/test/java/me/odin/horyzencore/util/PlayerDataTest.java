package me.odin.horyzencore.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.npc.DialogueTest;
import me.odin.horyzencore.npc.PlayerQuestData;
import net.minecraft.server.level.ServerPlayer;

class PlayerDataTest {
    /** Job 46: player data: horyzencore* keys kept under PlayerPersisted and readable after relog and death. */
    @Test
    void playerData() {
        ServerPlayer p = TestGame.player();
        p.getPersistentData().m_128405_("horyzencore_core_legacy", 7); // written at the root, as older saves did
        p.getPersistentData().m_128405_("core_other", 3);
        PlayerData.putString(p, "horyzencore_core_note", "kept");
        // The relog moves the horyzencore-prefixed root key into the persisted tag.
        TestGame.run("relog");
        p = TestGame.player();
        assertFalse(p.getPersistentData().m_128441_("horyzencore_core_legacy"));
        assertEquals(7, PlayerData.persisted(p).m_128451_("horyzencore_core_legacy"));
        assertEquals(3, p.getPersistentData().m_128451_("core_other")); // not the mod's key: left at the root
        // A stale root copy never overwrites the persisted value.
        p.getPersistentData().m_128359_("horyzencore_core_note", "stale");
        TestGame.run("die");
        p = TestGame.player();
        // After death both values come from the persisted tag: 7 and "kept", not the stale root
        // copy.
        assertEquals(7, PlayerData.getInt(p, "horyzencore_core_legacy"));
        assertEquals("kept", PlayerData.getString(p, "horyzencore_core_note"));
        // The keys are removed so they do not outlive the test.
        PlayerData.remove(p, "horyzencore_core_legacy");
        PlayerData.remove(p, "horyzencore_core_note");
    }

    /** Valerea's next stage continues after relog. */
    @Test
    void valereaStageSurvivesRelog() {
        // The quest stage is reset so the test does not depend on earlier runs.
        PlayerQuestData.setQuestStage(TestGame.player(), "valerea_quest", "");
        DialogueTest.talk("Valerea", 100.5, 83, 66.5);
        TestGame.run("relog");
        DialogueTest.talk("Valerea", 100.5, 83, 66.5); // her next dialogue, "Welcome back."
        assertEquals("nature_crystal_turnin", PlayerQuestData.getQuestStage(TestGame.player(), "valerea_quest"));
    }
}
