package me.odin.horyzencore.npc;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import me.odin.horyzencore.npc.dialogues.NecronDialogues;
import me.odin.horyzencore.npc.dialogues.RagonDialogues;
import me.odin.horyzencore.npc.dialogues.ValereaDialogues;
import me.odin.horyzencore.util.PlayerData;

import net.minecraft.server.level.ServerPlayer;

/**
 * Maps NPC target_id -> dialogue sequence factory.
 * A sequence is selected based on the player's current quest stage.
 */
public class DialogueRegistry {

    // Maps targetId -> factory that returns the correct sequence for a given quest stage
    private static final Map<String, BiFunction<String, ServerPlayer, DialogueSequence>> REGISTRY = new HashMap<>();

    static {
        // The factory parameter named questKey receives the quest stage passed to get.
        REGISTRY.put("ragon", (questKey, player) -> RagonDialogues.getForStage(questKey));
        REGISTRY.put("valerea", (questKey, player) -> ValereaDialogues.getForStage(questKey));
        // Necron's sequence also depends on the persisted killed_enraged_dead_king flag, which is
        // read again on every lookup.
        REGISTRY.put("necron", (questKey, player) -> NecronDialogues.getForStage(questKey,
            PlayerData.persisted(player).m_128471_("killed_enraged_dead_king")));
    }

    /**
     * Returns the correct DialogueSequence for the given target ID and quest stage.
     * Returns null if no hardcoded dialogue is registered for this NPC.
     */
    public static DialogueSequence get(String dialogueId, String questStage, ServerPlayer player) {
        // An unregistered dialogue id yields null.
        BiFunction<String, ServerPlayer, DialogueSequence> fn = REGISTRY.get(dialogueId);
        if (fn == null) return null;
        return fn.apply(questStage, player);
    }
}
