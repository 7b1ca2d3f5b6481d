package me.odin.horyzencore.world;

import me.odin.horyzencore.util.PlayerData;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Right-clicking the lobby fish item outside the lobby saves where the player was, then teleports
 * them to the lobby while keeping their experience.
 */
public class LobbyFishTeleportHandler {
         // Lobby destination coordinates
         private static final double LOBBY_X = 78.500;
         private static final double LOBBY_Y = 86.000;
         private static final double LOBBY_Z = 68.500;
         private static final float LOBBY_YAW = -90f;
         private static final float LOBBY_PITCH = 0f;

        private static final ResourceKey<Level> LOBBY_DIMENSION =
                    ResourceKey.m_135785_(
                                Registries.f_256858_,
                                new ResourceLocation("horyzencore", "horyzen_lobby"));

        private static final ResourceLocation LOBBY_FISH_ID =
                    new ResourceLocation("kubejs", "lobby_fish");

        @SubscribeEvent
        public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
            // Only handle main-hand interactions to prevent double-trigger (main + off hand)
            if (event.getHand() != InteractionHand.MAIN_HAND) return;

                // No client-side check is made here; only a ServerPlayer gets past this point, so
                // the logic runs on the server.
                if (!(event.getEntity() instanceof ServerPlayer player)) {
                    return;
                }

                ItemStack stack = event.getItemStack();
                if (stack.m_41619_()) {
                    return;
                }

                // Resolve the expected item from the registry
                Item targetItem = ForgeRegistries.ITEMS.getValue(LOBBY_FISH_ID);

                // Debug: check if item is found
                if (targetItem == null) {
                    System.err.println("[Horyzencore] Item not found: " + LOBBY_FISH_ID);
                    return;
                }

                if (stack.m_41720_() != targetItem) {
                    return;
                }

                // Safeguard: only trigger if not already in lobby
                if (player.m_9236_().m_46472_().equals(LOBBY_DIMENSION)) {
                    return;
                }

                // Get target level - use safe lookup so we can log feedback if missing
                ServerLevel targetLevel = player.f_8924_.m_129880_(LOBBY_DIMENSION);
                if (targetLevel == null) {
                    System.err.println("[Horyzencore] Lobby dimension not found: " + LOBBY_DIMENSION.m_135782_());
                    return;
                }

                // Prevent the item from being used after validation
                event.setCanceled(true);

                // Store where the player came from (nbt)
                PlayerData.persisted(player).m_128359_("horyzencore_return_dim",
                            player.m_9236_().m_46472_().m_135782_().toString());
                PlayerData.persisted(player).m_128347_("horyzencore_return_x", player.m_20185_());
                PlayerData.persisted(player).m_128347_("horyzencore_return_y", player.m_20186_());
                PlayerData.persisted(player).m_128347_("horyzencore_return_z", player.m_20189_());
                PlayerData.persisted(player).m_128350_("horyzencore_return_yaw", player.m_146908_());
                PlayerData.persisted(player).m_128350_("horyzencore_return_pitch", player.m_146909_());

                // Preserve player experience before teleport
                int xpLevel = player.f_36078_;     // experience level
                float xpProgress = player.f_36080_; // progress to next level (0-1)
                int xpTotal = player.f_36079_;     // total experience points

                // Teleport to lobby coordinates
                player.m_8999_(targetLevel, LOBBY_X, LOBBY_Y, LOBBY_Z, LOBBY_YAW, LOBBY_PITCH);

                // Restore experience after teleport
                player.f_36078_ = xpLevel;
                player.f_36080_ = xpProgress;
                player.f_36079_ = xpTotal;
                player.f_8906_.m_9829_(new ClientboundSetExperiencePacket(xpProgress, xpTotal, xpLevel));
        }
}
