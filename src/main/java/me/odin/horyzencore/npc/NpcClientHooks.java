/*
 * Installs the client-side handlers that open the dialogue and requirement-confirm screens when
 * their packets arrive. The subscriber is registered only for Dist.CLIENT, so the screen classes
 * are referenced only on a client.
 */
package me.odin.horyzencore.npc;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "horyzencore", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class NpcClientHooks {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the handler assignments to the main thread instead of the parallel
        // setup thread.
        event.enqueueWork(() -> {
            OpenDialoguePacket.clientHandler = msg -> {
                Minecraft mc = Minecraft.m_91087_();
                mc.m_91152_(new DialogueScreen(msg.getLines(), msg.getQuestKey(), msg.getNextQuestStage()));
            };

            OpenRequirementConfirmPacket.clientHandler = msg -> {
                Minecraft mc = Minecraft.m_91087_();
                mc.m_91152_(new RequirementConfirmScreen(
                        msg.getNpcName(), msg.getMessage(),
                        msg.getDialogueId(), msg.getQuestStage(),
                        msg.getConfirmText()));
            };
        });
    }
}
