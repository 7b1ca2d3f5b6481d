/*
 * Carries a dialogue from server to client: a list of lines plus a quest key and a next quest
 * stage. Each line holds a speaker, text, a list of action strings and a continue label. encode
 * writes a line count and then each line's fields, with an action count before the actions,
 * followed by the two quest strings. decode must read them back in exactly that order. handle runs
 * on the network side, defers the work and passes the packet to the static clientHandler, which
 * client code must assign. Callers may leave the quest key and stage empty, as TeleportoHandler
 * does.
 */
package me.odin.horyzencore.npc;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.Nullable;

public class OpenDialoguePacket {

    /** Client-side handler for this packet. */
    @Nullable public static Consumer<OpenDialoguePacket> clientHandler = null;
    private final List<DialogueLine> lines;
    private final String questKey;
    private final String nextQuestStage;

    public OpenDialoguePacket(List<DialogueLine> lines, String questKey, String nextQuestStage) {
        this.lines          = lines;
        this.questKey       = questKey;
        this.nextQuestStage = nextQuestStage;
    }

    public List<DialogueLine> getLines()         { return lines; }
    public String getQuestKey()                  { return questKey; }
    public String getNextQuestStage()            { return nextQuestStage; }

    public static void encode(OpenDialoguePacket msg, FriendlyByteBuf buf) {
        // The line count comes first so decode knows how many lines to read before reaching the
        // two trailing quest strings.
        buf.writeInt(msg.lines.size());
        for (DialogueLine line : msg.lines) {
            buf.m_130070_(line.speaker());
            buf.m_130070_(line.text());
            // Each line gets its own action count because lines can carry different numbers of
            // actions.
            buf.writeInt(line.actions().size());
            for (String action : line.actions()) buf.m_130070_(action);
            // The continue label is written after the actions, so decode reads it only after its
            // action loop has finished.
            buf.m_130070_(line.continueLabel());
        }
        buf.m_130070_(msg.questKey);
        buf.m_130070_(msg.nextQuestStage);
    }

    public static OpenDialoguePacket decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        List<DialogueLine> lines = new ArrayList<>();
        // If size is 0, the loop is skipped and the packet still decodes to an empty line list
        // followed by the two quest strings.
        for (int i = 0; i < size; i++) {
            String speaker       = buf.m_130277_();
            String text          = buf.m_130277_();
            int actionCount      = buf.readInt();
            List<String> actions = new ArrayList<>();
            for (int j = 0; j < actionCount; j++) actions.add(buf.m_130277_());
            String continueLabel = buf.m_130277_();
            lines.add(new DialogueLine(speaker, text, actions, continueLabel));
        }
        String questKey = buf.m_130277_();
        String nextQuestStage = buf.m_130277_();
        return new OpenDialoguePacket(lines, questKey, nextQuestStage);
    }

    public static void handle(OpenDialoguePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The handler is called inside enqueueWork, so client code sees the packet on the main
        // thread rather than the network thread.
        context.enqueueWork(() -> {
            if (clientHandler != null) clientHandler.accept(msg);
        });
        // The packet is marked handled even when clientHandler is null, in which case it is simply
        // dropped.
        context.setPacketHandled(true);
    }
}
