/*
 * Carries five strings for a requirement confirmation prompt: NPC name, message, dialogue id,
 * quest stage and confirm label. These match the constructor of RequirementConfirmScreen, which
 * later sends dialogueId and questStage back in RequirementConfirmResponsePacket. encode writes
 * the strings in field order, and handle passes the decoded packet to the static clientHandler on
 * the main thread.
 */
package me.odin.horyzencore.npc;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.Nullable;

public class OpenRequirementConfirmPacket {

    /**
     * Client code sets this. While it is null, incoming packets are marked handled and ignored.
     */
    @Nullable
    public static Consumer<OpenRequirementConfirmPacket> clientHandler = null;

    private final String npcName;
    private final String message;
    private final String dialogueId;
    private final String questStage;
    private final String confirmText;

    public OpenRequirementConfirmPacket(String npcName, String message,
                                        String dialogueId, String questStage,
                                        String confirmText) {
        this.npcName     = npcName;
        this.message     = message;
        this.dialogueId  = dialogueId;
        this.questStage  = questStage;
        this.confirmText = confirmText;
    }

    public String getNpcName()      { return npcName; }
    public String getMessage()      { return message; }
    public String getDialogueId()   { return dialogueId; }
    public String getQuestStage()   { return questStage; }
    public String getConfirmText()  { return confirmText; }

    public static void encode(OpenRequirementConfirmPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.npcName);
        buf.m_130070_(msg.message);
        buf.m_130070_(msg.dialogueId);
        buf.m_130070_(msg.questStage);
        buf.m_130070_(msg.confirmText);
    }

    public static OpenRequirementConfirmPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the five reads land in the constructor
        // parameters in the same order encode wrote them.
        return new OpenRequirementConfirmPacket(
                buf.m_130277_(), buf.m_130277_(),
                buf.m_130277_(), buf.m_130277_(),
                buf.m_130277_()
        );
    }

    public static void handle(OpenRequirementConfirmPacket msg,
                              Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Deferring to the main thread lets the handler open a screen or touch client state
        // without racing the network thread.
        context.enqueueWork(() -> {
            if (clientHandler != null) clientHandler.accept(msg);
        });
        context.setPacketHandled(true);
    }
}
