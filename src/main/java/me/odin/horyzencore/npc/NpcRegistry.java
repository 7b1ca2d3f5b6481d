/*
 * Declares the horyzencore entity registry with one NPC entity type and supplies that type's
 * attributes on the mod event bus.
 */
package me.odin.horyzencore.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "horyzencore", bus = Mod.EventBusSubscriber.Bus.MOD)
public class NpcRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "horyzencore");

    /**
     * Registered as horyzencore:npc in the MISC category with a 0.6 by 1.8 box; the supplier
     * defers building the type until registration runs.
     */
    public static final RegistryObject<EntityType<HoryzenNpcEntity>> NPC =
            ENTITIES.register("npc", () -> EntityType.Builder
                    .<HoryzenNpcEntity>m_20704_(HoryzenNpcEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f)
                    .m_20702_(8)
                    .m_20712_("horyzencore:npc")
            );

    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // NPC.get() is called inside the event rather than at class load because a RegistryObject
        // resolves only after registration; the attribute values come from
        // HoryzenNpcEntity.createAttributes.
        event.put(NPC.get(), HoryzenNpcEntity.createAttributes().m_22265_());
    }
}
