/*
 * Creates the mod's single network channel and registers its six message types. Both sides
 * advertise protocol "1" and accept only a peer reporting the same string. Message ids come from a
 * counter in call order, so OpenDialoguePacket gets 0 and RequirementConfirmResponsePacket gets 5.
 * The order of registerMessage calls must match on both sides, or ids map to the wrong classes.
 */
package me.odin.horyzencore.npc;

import me.odin.horyzencore.lootbox.HoryzenLootboxBossRecipeLocks;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetwork {
    private static final String PROTOCOL_VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("horyzencore", "network"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    private static int id = 0;

    public static void register() {
        CHANNEL.registerMessage(id++, OpenDialoguePacket.class, OpenDialoguePacket::encode, OpenDialoguePacket::decode, OpenDialoguePacket::handle);
        CHANNEL.registerMessage(id++, HoryzenLootboxBossRecipeLocks.S2CSyncBossUnlocks.class, HoryzenLootboxBossRecipeLocks.S2CSyncBossUnlocks::encode, HoryzenLootboxBossRecipeLocks.S2CSyncBossUnlocks::decode, HoryzenLootboxBossRecipeLocks.S2CSyncBossUnlocks::handle);
        // DialogueFinishedPacket and DialogueActionPacket decode through their constructors rather
        // than a static decode method.
        CHANNEL.registerMessage(id++, DialogueFinishedPacket.class, DialogueFinishedPacket::encode, DialogueFinishedPacket::new, DialogueFinishedPacket::handle);
        CHANNEL.registerMessage(id++, DialogueActionPacket.class, DialogueActionPacket::encode, DialogueActionPacket::new, DialogueActionPacket::handle);
        CHANNEL.registerMessage(id++, OpenRequirementConfirmPacket.class, OpenRequirementConfirmPacket::encode, OpenRequirementConfirmPacket::decode, OpenRequirementConfirmPacket::handle);
        CHANNEL.registerMessage(id++, RequirementConfirmResponsePacket.class, RequirementConfirmResponsePacket::encode, RequirementConfirmResponsePacket::decode, RequirementConfirmResponsePacket::handle);
    }
}
