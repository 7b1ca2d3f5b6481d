/*
 * Stores each quest's stage as a string in the player's persisted compound from PlayerData. The
 * key is TAG_PREFIX followed by the quest key, so quest "intro" is kept under
 * "horyzencore_quest_intro".
 */
package me.odin.horyzencore.npc;

import me.odin.horyzencore.util.PlayerData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * Stores the quest stage per quest key in the player's persistent NBT.
 */
public class PlayerQuestData {

    private static final String TAG_PREFIX = "horyzencore_quest_";

    public static String getQuestStage(Player player, String questKey) {
        CompoundTag data = PlayerData.persisted(player);
        String tag = TAG_PREFIX + questKey;
        // The presence check makes the method return an empty string, never null, for a quest with
        // no saved stage.
        return data.m_128441_(tag) ? data.m_128461_(tag) : "";
    }

    public static void setQuestStage(Player player, String questKey, String stage) {
        // This overwrites any stage already stored for the same quest key.
        PlayerData.persisted(player).m_128359_(TAG_PREFIX + questKey, stage);
    }
}
