package me.odin.horyzencore.world;

import me.odin.horyzencore.stats.HoryzenStatsSystem;
import me.odin.horyzencore.util.PlayerData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Handles a one-time key reward and a one-time corpse teleport in the horyzen_void dimension, then
 * sends the player back to the lobby a minute after teleporting, or straight after respawn if an
 * Iron Golem killed them there.
 */
public class KeyRewardHandler {
        private static final ResourceKey<Level> TARGET_DIMENSION = ResourceKey.m_135785_(
                      Registries.f_256858_,
                      new ResourceLocation("horyzencore", "horyzen_void"));
      private static final ResourceKey<Level> LOBBY_DIMENSION =
            ResourceKey.m_135785_(
                  Registries.f_256858_,
                  new ResourceLocation("horyzencore", "horyzen_lobby"));

      /**
       * These persistent-data keys survive relogs, and onPlayerClone copies them to the respawned
       * entity, so each reward can be claimed only once per player.
       */
      private static final String KEY_REWARD_CLAIM_TAG = "horyzencore_decrepit_key_claimed";
         private static final String TELEPORT_USED_TAG = "horyzencore_corpse_teleport_used";
                  /**
                   * Holds an absolute overworld game time in ticks, not a remaining duration, so
                   * the timer keeps running while the player is offline.
                   */
                  private static final String RETURN_DEADLINE_TAG = "horyzencore_return_deadline";
    private static final String GOLEM_DEATH_RETURN_TAG = "horyzencore_golem_death_return";

      // First interaction block
      private static final BlockPos KEY_REWARD_POS = new BlockPos(12, 70, 6);
      private static final ResourceLocation KEY_REWARD_BLOCK_ID = new ResourceLocation("realmrpg_skeletons", "unsaved_skeleton");
      private static final ResourceLocation DECREPIT_KEY_ID = new ResourceLocation("irons_spellbooks", "decrepit_key");

      // Second interaction blocks
      private static final BlockPos TELEPORT_POS_1 = new BlockPos(30, 68, 29);
      private static final BlockPos TELEPORT_POS_2 = new BlockPos(30, 69, 29);
      private static final ResourceLocation TELEPORT_BLOCK_ID = new ResourceLocation("block_factorys_bosses", "corpse");

      // Teleport target coordinates
      private static final double TP_X = 111.395;
      private static final double TP_Y = 78.000;
      private static final double TP_Z = 11.379;
      private static final float TP_YAW = -54f;    // rotation around vertical axis (left/right looking)
      private static final float TP_PITCH = 0f;  // rotation around horizontal axis (up/down looking)

              private static final double LOBBY_X = 78.5;
         private static final double LOBBY_Y = 86.0;
         private static final double LOBBY_Z = 68.5;
         private static final float LOBBY_YAW = -90f;
         private static final float LOBBY_PITCH = 0f;

         /**
          * 20 ticks per second times 60 seconds gives 1200 ticks.
          */
         private static final long RETURN_DELAY_TICKS = 20L * 60L; // 1 minute

      @SubscribeEvent
      public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
            // Only handle player interactions
            if (!(event.getEntity() instanceof ServerPlayer player)) return;

            // Server-side only
            if (event.getLevel().m_5776_()) return;

            // Check for main hand interaction (prevents double-triggering from off hand)
            if (event.getHand() != InteractionHand.MAIN_HAND) return;

            Level level = event.getLevel();
            BlockPos clickedPos = event.getPos();

            // Only activate in the target dimension
            if (!level.m_46472_().equals(TARGET_DIMENSION)) return;

            // First interaction: Key reward
            if (clickedPos.equals(KEY_REWARD_POS) && isCorrectBlock(level, clickedPos, KEY_REWARD_BLOCK_ID)) {
                  // Returns at once so that a single click can never go on to trigger the teleport
                  // branch too.
                  handleKeyReward(event, player, level);
                  return;
            }

            // Second interaction: Corpse teleport
            if ((clickedPos.equals(TELEPORT_POS_1) || clickedPos.equals(TELEPORT_POS_2))
                        && isCorrectBlock(level, clickedPos, TELEPORT_BLOCK_ID)) {
                  handleCorpseTeleport(event, player, level);
                  return;
            }
      }

      private static void handleKeyReward(PlayerInteractEvent.RightClickBlock event, ServerPlayer player, Level level) {
            // Check if player already claimed this reward
            if (PlayerData.persisted(player).m_128471_(KEY_REWARD_CLAIM_TAG)) {
                  // The repeat click is still cancelled so the skeleton block does nothing on its
                  // own after the reward is gone.
                  event.setCanceled(true);
                  return;
            }

            // Get the decrepit key item
            Item decrepitKey = ForgeRegistries.ITEMS.getValue(DECREPIT_KEY_ID);
            // If the mod that provides the key is not loaded (the registry answers air), nothing is
            // given and the claim flag stays unset.
            if (decrepitKey == null || decrepitKey == Items.f_41852_) {
                  return;
            }

            // Create key with custom name
            ItemStack keys = new ItemStack(decrepitKey);
            keys.m_41714_(Component.m_237113_("§eSkeleton Key")); // Yellow color

            // Give item to player (or drop if inventory full)
            boolean added = player.m_150109_().m_36054_(keys);
            if (!added) {
                  // Drop the item at player's location
                  ItemEntity itemEntity = new ItemEntity(level,
                              player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(),
                              keys);
                  // The stack is dropped half a block above the player's feet.
                  itemEntity.m_32061_(); // Prevent immediate pickup
                  level.m_7967_(itemEntity);
            } else {
                  // Refresh player's inventory display
                  player.f_36096_.m_38946_();
            }

            // Mark as claimed
            PlayerData.persisted(player).m_128379_(KEY_REWARD_CLAIM_TAG, true);

            // Play sound effect
            level.m_5594_(null, event.getPos(), SoundEvents.f_12275_, SoundSource.BLOCKS, 1.0f, 1.0f);

            // Cancel the interaction to prevent block placement/use
            event.setCanceled(true);
      }

      private static void handleCorpseTeleport(PlayerInteractEvent.RightClickBlock event, ServerPlayer player, Level level) {
            // Check if player already used this teleport
            if (PlayerData.persisted(player).m_128471_(TELEPORT_USED_TAG)) {
                  event.setCanceled(true);
                  return;
            }

            // Check what item the player is holding
            ItemStack held = player.m_21205_();
            // An empty hand leaves the event uncancelled, so the block's normal use still goes
            // ahead.
            if (held.m_41619_()) return; // Empty hand

            Item requiredItem = ForgeRegistries.ITEMS.getValue(DECREPIT_KEY_ID);
            // This compares the item type only, so any decrepit key works, whether or not it has
            // the custom name.
            if (requiredItem == null || held.m_41720_() != requiredItem) {
                  return;
            }

            // Checked before the key is consumed, so a player who has not chosen a class keeps the
            // key and can try again.
            if (!HoryzenStatsSystem.getStats(player).isClassChosen()) {
                player.m_213846_(Component.m_237113_("§7Speak to §cRagon§7 first and choose your class."));
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12507_, SoundSource.PLAYERS, 1.0f, 1.0f);
                event.setCanceled(true);
                return;
            }

                   // Consume the decrepit key
                   held.m_41774_(1);
                   // The key is removed before the teleport, and the used flag is set after it.
                   player.f_36096_.m_38946_(); // refresh inventory

                   // Teleport player to target coordinates with rotation
                   player.m_8999_((ServerLevel)level, TP_X, TP_Y, TP_Z, TP_YAW, TP_PITCH);

                   // Play sound effect
                   level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);

                   // Mark as used
                   PlayerData.persisted(player).m_128379_(TELEPORT_USED_TAG, true);

               // Start a 1-minute timer to send the player back to lobby
               long deadline = player.f_8924_.m_129783_().m_46467_() + RETURN_DELAY_TICKS;
               // Read back by onPlayerTick and onPlayerLogin; a value of 0 or less means no timer
               // is set.
               PlayerData.persisted(player).m_128356_(RETURN_DEADLINE_TAG, deadline);

                   // Cancel the original interaction
                   event.setCanceled(true);
            }



       @SubscribeEvent
       public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
           if (!(event.getEntity() instanceof ServerPlayer player)) return;

           long deadline = PlayerData.persisted(player).m_128454_(RETURN_DEADLINE_TAG);
           // A missing tag reads as 0, which counts as no pending return.
           if (deadline <= 0) {
               return;
           }

           // Only force-return if player logged in while in voidworld
           if (!player.m_9236_().m_46472_().equals(TARGET_DIMENSION)) {
               // Player logged in elsewhere; drop the deadline
               PlayerData.persisted(player).m_128473_(RETURN_DEADLINE_TAG);
               return;
           }

           long now = player.f_8924_.m_129783_().m_46467_();
           // If the deadline passed while the player was offline, they are sent back on login; if
           // it has not, the tick handler finishes the countdown.
           if (now >= deadline) {
               teleportPlayerToLobby(player);
               PlayerData.persisted(player).m_128473_(RETURN_DEADLINE_TAG);
           }
       }

       @SubscribeEvent
       public void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
           if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
           if (!(event.player instanceof ServerPlayer player)) return;

           // Perform check every second
           if ((player.f_19797_ % 20) != 0) return;

           long deadline = PlayerData.persisted(player).m_128454_(RETURN_DEADLINE_TAG);
           if (deadline <= 0) return;

           // If player is not in voidworld anymore, cancel return
           if (!player.m_9236_().m_46472_().equals(TARGET_DIMENSION)) {
               // Leaving the void by any means cancels the timer, so a later trip back there is
               // not cut short by an old deadline.
               PlayerData.persisted(player).m_128473_(RETURN_DEADLINE_TAG);
               return;
           }

           long now = player.f_8924_.m_129783_().m_46467_();
           // Game time is taken from the overworld, the same clock used when the deadline was set,
           // so time in other dimensions cannot skew it.
           if (now < deadline) return;

           teleportPlayerToLobby(player);
           PlayerData.persisted(player).m_128473_(RETURN_DEADLINE_TAG);
       }

       @SubscribeEvent
       public void onPlayerDeath(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
           if (!(event.getEntity() instanceof ServerPlayer player)) return;

           // Player must be in voidworld
           if (!player.m_9236_().m_46472_().equals(TARGET_DIMENSION)) return;

           // Check if killed by an Iron Golem
           if (event.getSource().m_7639_() instanceof net.minecraft.world.entity.animal.IronGolem) {
               // Mark that player should be sent to lobby on respawn
               PlayerData.persisted(player).m_128379_(GOLEM_DEATH_RETURN_TAG, true);
               // Cancel any existing return deadline
               PlayerData.persisted(player).m_128473_(RETURN_DEADLINE_TAG);
           }
       }

       @SubscribeEvent
       public void onPlayerClone(net.minecraftforge.event.entity.player.PlayerEvent.Clone event) {
           // Clone runs both on death and on returning from the End; without these copies the new
           // entity would lose the one-time flags and the timer.
           if (!(event.getOriginal() instanceof ServerPlayer) || !(event.getEntity() instanceof ServerPlayer)) return;

           ServerPlayer oldPlayer = (ServerPlayer) event.getOriginal();
           ServerPlayer newPlayer = (ServerPlayer) event.getEntity();

           // Copy golem death flag to new player entity
           if (PlayerData.persisted(oldPlayer).m_128441_(GOLEM_DEATH_RETURN_TAG)) {
               PlayerData.persisted(newPlayer).m_128379_(GOLEM_DEATH_RETURN_TAG,
                       PlayerData.persisted(oldPlayer).m_128471_(GOLEM_DEATH_RETURN_TAG));
           }

           // Copy return deadline if present
           if (PlayerData.persisted(oldPlayer).m_128441_(RETURN_DEADLINE_TAG)) {
               PlayerData.persisted(newPlayer).m_128356_(RETURN_DEADLINE_TAG,
                       PlayerData.persisted(oldPlayer).m_128454_(RETURN_DEADLINE_TAG));
           }

                       // Copy key reward claim flag
                       if (PlayerData.persisted(oldPlayer).m_128441_(KEY_REWARD_CLAIM_TAG)) {
                           PlayerData.persisted(newPlayer).m_128379_(KEY_REWARD_CLAIM_TAG,
                                   PlayerData.persisted(oldPlayer).m_128471_(KEY_REWARD_CLAIM_TAG));
                       }

                       // Copy corpse teleport used flag
                       if (PlayerData.persisted(oldPlayer).m_128441_(TELEPORT_USED_TAG)) {
                           PlayerData.persisted(newPlayer).m_128379_(TELEPORT_USED_TAG,
                                   PlayerData.persisted(oldPlayer).m_128471_(TELEPORT_USED_TAG));
                       }
    }

    @SubscribeEvent
    public void onPlayerRespawn(net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // The flag is set only by a golem death in the void, so ordinary respawns are left alone.
        if (!PlayerData.persisted(player).m_128471_(GOLEM_DEATH_RETURN_TAG)) {
            return;
        }

        // Teleport player to lobby immediately
        teleportPlayerToLobby(player);

        // Clean up tags
        PlayerData.persisted(player).m_128473_(GOLEM_DEATH_RETURN_TAG);
        // The deadline was already removed at death, so removing it again only matters if a timer
        // was set again after that.
        PlayerData.persisted(player).m_128473_(RETURN_DEADLINE_TAG);
    }

        private static void teleportPlayerToLobby(ServerPlayer player) {
              ServerLevel lobby = player.f_8924_.m_129880_(LOBBY_DIMENSION);
              // If the lobby dimension is not loaded, the player stays where they are, and the
              // callers still clear their tags.
              if (lobby == null) {
                    return;
              }
              // Load the destination chunk before teleporting
              int chunkX = (int) Math.floor(LOBBY_X) >> 4;
              int chunkZ = (int) Math.floor(LOBBY_Z) >> 4;
              lobby.m_6325_(chunkX, chunkZ);
              player.m_8999_(lobby, LOBBY_X, LOBBY_Y, LOBBY_Z, LOBBY_YAW, LOBBY_PITCH);
        }

      /**
       * Returns false for air or for blocks with no registry id, because equals(null) is false.
       */
      private static boolean isCorrectBlock(Level level, BlockPos pos, ResourceLocation expectedId) {
            Block clickedBlock = level.m_8055_(pos).m_60734_();
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(clickedBlock);
            return expectedId.equals(id);
      }
}
