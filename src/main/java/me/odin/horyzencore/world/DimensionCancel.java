/*
 * Cancels travel by server players to any dimension key in BLOCKED_DIMENSIONS, which holds only
 * the End. It then sends a chat message and pushes the player backwards. Other entities and other
 * destinations are not affected.
 */
package me.odin.horyzencore.world;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "horyzencore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DimensionCancel {

    /**
     * Set.of gives an immutable set, so blocking another dimension means adding its key here.
     */
    private static final Set<ResourceKey<Level>> BLOCKED_DIMENSIONS = Set.of(
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_end"))
    );

    @SubscribeEvent
    public static void onDimensionTravel(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (!BLOCKED_DIMENSIONS.contains(event.getDimension())) return;

        event.setCanceled(true);
        player.m_213846_(
                Component.m_237113_("This dimensions isn't available right now!")
        );

        // Push the player back away from the portal
        Vec3 look = player.m_20154_();
        // The velocity points opposite to the horizontal look direction. For example, looking
        // along +X (look x = 1, z = 0) gives (-2, 0.5, 0), a hop backwards with a little lift.
        player.m_5997_(
                -look.f_82479_ * 2.0,
                0.5,
                -look.f_82481_ * 2.0
        );

        player.f_19864_ = true;
    }
}
