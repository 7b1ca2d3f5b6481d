package me.odin.horyzencore.npc;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server packet carrying a dialogue action id (e.g. "give_quest_book").
 */
public class DialogueActionPacket {

    /**
     * The action id as sent by the client; the server only acts on it after DialogueSessions
     * accepts it.
     */
    private final String action;

    public DialogueActionPacket(String action) {
        this.action = action;
    }

    /**
     * Reads the single string that encode writes.
     */
    public DialogueActionPacket(FriendlyByteBuf buf) {
        this.action = buf.m_130277_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(action);
    }

    public static void handle(DialogueActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The sender lookup and any game-state change run in the queued work on the main thread,
        // not on the network thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Only an action published by the dialogue the server opened is carried out, once.
            if (player == null || !DialogueSessions.consumeAction(player, msg.action)) return;

            DialogueActions.handle(player, msg.action);
        });
        // Marked handled right away; the queued work runs later.
        ctx.get().setPacketHandled(true);
    }
}
