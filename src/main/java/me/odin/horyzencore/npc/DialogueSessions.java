/*
 * Keeps in-memory server state per player for three kinds of grant: a dialogue session with the
 * actions it may still run, a pending requirement confirmation, and a one-shot class-select
 * permission. openDialogue and openRequirementConfirm each store their entry, clear the other kind
 * for that player and then send the matching packet, so a player has at most one of the two open.
 * consumeAction, finish and takeRequirement honour an entry only if isValid accepts its timeout,
 * dimension and NPC distance. Logout drops all three entries.
 */
package me.odin.horyzencore.npc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side authority for dialogue actions. Every action a player is allowed
 * to trigger must first be published by the server when it opens a dialogue;
 * the later packet is only an echo to consume that server-created pending action.
 */
@Mod.EventBusSubscriber(modid = "horyzencore")
public final class DialogueSessions {
    /**
     * Squared 16-block range, compared with squared distance so no square root is needed.
     */
    private static final double MAX_DISTANCE_SQR = 16.0D * 16.0D;
    /**
     * Ten minutes in ticks at 20 per second: 20 * 60 * 10 = 12000.
     */
    private static final long TIMEOUT_TICKS = 20L * 60L * 10L;

    /**
     * pendingActions is a mutable list that consumeAction removes from one entry at a time.
     */
    private record Session(int npcId, ResourceKey<Level> dimension, String questKey,
                           String nextQuestStage, List<String> pendingActions, long createdTick) {}

    private record PendingRequirement(int npcId, ResourceKey<Level> dimension, String dialogueId,
                                      String questStage, long createdTick) {}

    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    private static final Map<UUID, PendingRequirement> PENDING_REQUIREMENTS = new HashMap<>();
    private static final Set<UUID> CLASS_SELECT_GRANTED = new HashSet<>();

    private DialogueSessions() {
    }

    /**
     * Maps null to the empty string, so stored keys and later equals comparisons never meet null.
     */
    private static String safe(@Nullable String value) {
        return value == null ? "" : value;
    }

    /**
     * Creation timestamps and timeout checks both read the clock through this one method, so they
     * share one source.
     */
    private static long now(ServerPlayer player) {
        return player.f_8924_.m_129783_().m_46467_();
    }

    public static void openDialogue(ServerPlayer player, @Nullable Entity npc, List<DialogueLine> lines,
                                    @Nullable String questKey, @Nullable String nextQuestStage) {
        // Gathers trimmed actions from every line that has them, skipping null or blank ones;
        // duplicates are kept, so an action listed twice can be consumed twice.
        List<String> actions = new ArrayList<>();
        for (DialogueLine line : lines) {
            if (!line.hasActions()) {
                continue;
            }
            for (String action : line.actions()) {
                if (action != null && !action.isBlank()) {
                    actions.add(action.trim());
                }
            }
        }

        UUID id = player.m_20148_();
        // Opening a dialogue discards any pending confirmation and overwrites an older session, so
        // only the newest dialogue can be echoed back.
        PENDING_REQUIREMENTS.remove(id);
        // An id of -1 marks a dialogue without an NPC, which makes isValid skip the entity and
        // distance checks.
        SESSIONS.put(id, new Session(npc != null ? npc.m_19879_() : -1,
                player.m_9236_().m_46472_(), safe(questKey), safe(nextQuestStage), actions, now(player)));

        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new OpenDialoguePacket(lines, safe(questKey), safe(nextQuestStage)));
    }

    public static void openRequirementConfirm(ServerPlayer player, Entity npc, String npcName,
                                              String message, String dialogueId,
                                              String questStage, String confirmText) {
        UUID id = player.m_20148_();
        // The reverse of openDialogue: any open dialogue session is dropped in favour of the
        // confirmation.
        SESSIONS.remove(id);
        PENDING_REQUIREMENTS.put(id, new PendingRequirement(npc.m_19879_(),
                player.m_9236_().m_46472_(), safe(dialogueId), safe(questStage), now(player)));

        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new OpenRequirementConfirmPacket(safe(npcName), safe(message), safe(dialogueId),
                        safe(questStage), safe(confirmText)));
    }

    private static boolean isValid(ServerPlayer player, int npcId, ResourceKey<Level> dimension, long createdTick) {
        // Example: created at tick 1000, still valid at 13000 (difference 12000 is not greater),
        // rejected at 13001.
        if (now(player) - createdTick > TIMEOUT_TICKS) {
            return false;
        }
        // Changing dimension after opening invalidates the entry.
        if (!player.m_9236_().m_46472_().equals(dimension)) {
            return false;
        }
        if (npcId < 0) {
            return true;
        }
        // The NPC must still be found by id in the player's current level, pass m_6084_ and be
        // within range.
        Entity npc = player.m_9236_().m_6815_(npcId);
        return npc != null && npc.m_6084_() && player.m_20280_(npc) <= MAX_DISTANCE_SQR;
    }

    public static boolean consumeAction(ServerPlayer player, String action) {
        if (action == null) {
            return false;
        }
        Session session = SESSIONS.get(player.m_20148_());
        // A failed check leaves the session in the map; it stays until replaced, finished or the
        // player logs out.
        if (session == null || !isValid(player, session.npcId(), session.dimension(), session.createdTick())) {
            return false;
        }
        // List.remove(Object) deletes only the first match and reports whether one existed, so
        // each published copy of an action can be used once.
        return session.pendingActions().remove(action.trim());
    }

    public static boolean finish(ServerPlayer player, String questKey, String nextQuestStage) {
        // Removed before validation, so finish ends the dialogue whether or not the echo matches.
        Session session = SESSIONS.remove(player.m_20148_());
        if (session == null || !isValid(player, session.npcId(), session.dimension(), session.createdTick())) {
            return false;
        }
        // Null arguments compare as empty strings, the same way openDialogue stored them.
        return session.questKey().equals(safe(questKey)) && session.nextQuestStage().equals(safe(nextQuestStage));
    }

    @Nullable
    public static Entity takeRequirement(ServerPlayer player, String dialogueId, String questStage) {
        // Removed up front, so a mismatch or failed check still uses up the pending confirmation.
        PendingRequirement requirement = PENDING_REQUIREMENTS.remove(player.m_20148_());
        if (requirement == null) {
            return null;
        }
        if (!requirement.dialogueId().equals(safe(dialogueId)) || !requirement.questStage().equals(safe(questStage))) {
            return null;
        }
        if (!isValid(player, requirement.npcId(), requirement.dimension(), requirement.createdTick())) {
            return null;
        }
        // Returns whatever entity the stored npcId resolves to in the player's current level.
        return player.m_9236_().m_6815_(requirement.npcId());
    }

    public static void cancelRequirement(ServerPlayer player) {
        PENDING_REQUIREMENTS.remove(player.m_20148_());
    }

    /**
     * A set holds at most one grant per player, so granting twice still allows only one consume.
     */
    public static void grantClassSelect(ServerPlayer player) {
        CLASS_SELECT_GRANTED.add(player.m_20148_());
    }

    public static boolean consumeClassSelect(ServerPlayer player) {
        return CLASS_SELECT_GRANTED.remove(player.m_20148_());
    }

    /**
     * Clears all three stores for the leaving player so nothing carries over to the next login.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        SESSIONS.remove(id);
        PENDING_REQUIREMENTS.remove(id);
        CLASS_SELECT_GRANTED.remove(id);
    }
}
