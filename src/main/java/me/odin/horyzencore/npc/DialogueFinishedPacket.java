package me.odin.horyzencore.npc;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from client to server when the dialogue ends.
 * Advances the player's quest stage for the given quest key.
 */
public class DialogueFinishedPacket {

    private final String questKey;
    private final String nextQuestStage;

    public DialogueFinishedPacket(String questKey, String nextQuestStage) {
        this.questKey = questKey;
        this.nextQuestStage = nextQuestStage;
    }

    /**
     * Reads the two strings in the order encode writes them.
     */
    public DialogueFinishedPacket(FriendlyByteBuf buf) {
        this.questKey = buf.m_130277_();
        this.nextQuestStage = buf.m_130277_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(questKey);
        buf.m_130070_(nextQuestStage);
    }

    public static void handle(DialogueFinishedPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // This runs on the SERVER side
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // Only the end of the dialogue the server opened, with its quest key and stage, counts.
            if (!DialogueSessions.finish(player, msg.questKey, msg.nextQuestStage)) return;

            // Skip if no next quest stage is set
            if (msg.nextQuestStage == null || msg.nextQuestStage.isEmpty()) return;

            // The finish check above runs first, so a dialogue with no next stage still ends its
            // session. getQuestStage must not return null here, because equals is called on it.
            String current = PlayerQuestData.getQuestStage(player, msg.questKey);

            // Only overwrite if it actually changes
            if (!current.equals(msg.nextQuestStage)) {
                PlayerQuestData.setQuestStage(player, msg.questKey, msg.nextQuestStage);
                System.out.println("[Horyzencore] Quest '" + msg.questKey + "' für " + player.m_7755_().getString() + " -> " + msg.nextQuestStage);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
