/*
 * Registers two client-side setup handlers on the mod event bus. The first registers a layer
 * definition for the NPC model under NPC_LAYER, built from the player model mesh on a 64x64
 * texture. The second binds the NPC entity type to HoryzenNpcRenderer.
 */
package me.odin.horyzencore.npc;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "horyzencore", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class NpcRegistryClient {

    public static final ModelLayerLocation NPC_LAYER =
            new ModelLayerLocation(new ResourceLocation("horyzencore", "npc"), "main");

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The layer is supplied as a lambda, so the mesh is built when the game asks for the
        // definition, not when this handler runs.
        event.registerLayerDefinition(NPC_LAYER,
                () -> LayerDefinition.m_171565_(
                        PlayerModel.m_170825_(CubeDeformation.f_171458_, false), 64, 64));
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The method reference passes the renderer constructor as the factory, so a new
        // HoryzenNpcRenderer is made for the NPC entity type.
        event.registerEntityRenderer(NpcRegistry.NPC.get(), HoryzenNpcRenderer::new);
    }
}
