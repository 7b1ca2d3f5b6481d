package me.odin.horyzencore.npc;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server
 * Sent when the player confirms (or cancels) the requirement confirmation screen.
 * On the server: checks + consumes the requirement and opens the next dialogue.
 */
public class RequirementConfirmResponsePacket {

    private final String dialogueId;
    private final String questStage;
    private final boolean accepted;

    public RequirementConfirmResponsePacket(String dialogueId, String questStage,
                                             boolean accepted) {
        this.dialogueId = dialogueId;
        this.questStage = questStage;
        this.accepted   = accepted;
    }

    /**
     * Written in the same order decode reads: dialogue id, quest stage, then the accepted flag.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(dialogueId);
        buf.m_130070_(questStage);
        buf.writeBoolean(accepted);
    }

    public static RequirementConfirmResponsePacket decode(FriendlyByteBuf buf) {
        return new RequirementConfirmResponsePacket(
                buf.m_130277_(), buf.m_130277_(), buf.readBoolean());
    }

    public static void handle(RequirementConfirmResponsePacket msg,
                               Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // The sender is read inside the queued task. A null sender means no player is
            // attached, and the packet is ignored.
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // A cancel returns before takeRequirement, so the pending prompt is left as it was.
            if (!msg.accepted) return; // player cancelled

            // Only the prompt the server opened, still valid and near its NPC, can be answered.
            Entity npc = DialogueSessions.takeRequirement(player, msg.dialogueId, msg.questStage);
            if (npc == null) return;

            // The requirement comes from the server's own registry; the packet carries only the
            // ids used to look it up.
            DialogueSequence seq = DialogueRegistry.get(
                    msg.dialogueId, msg.questStage, player);
            if (seq == null || !seq.hasRequirement()) return;

            // Consume and advance — NPC opens the next dialogue node
            if (!RequirementChecker.tryFulfill(player, seq.requirement())) {
                // Inventory may have changed since the prompt opened. On failure nothing is
                // consumed and no dialogue opens.
                player.m_213846_(Component.m_237113_(
                        "§cYou no longer have the required items."));
                return;
            }

            // The next lines are opened only after the requirement has been consumed.
            DialogueSessions.openDialogue(player, npc, seq.lines(), seq.questKey(), seq.nextQuestStage());
        });
        ctx.get().setPacketHandled(true);
    }
}
