/*
 * Handles server-side right-clicks on HoryzenNpcEntity instances whose persistent data has the
 * "teleporto" flag. Until the player's Valerea flag is set, it sends a one-line refusal dialogue.
 * Otherwise it moves the player to a return dimension and position saved in PlayerData, falling
 * back to world spawn when none is saved or the dimension is not found. Both teleport paths play a
 * sound where the player stands, load the 3x3 chunks around the destination, and save XP before
 * the move. After the move they restore the XP and resend it to the client.
 */
package me.odin.horyzencore.npc;

import java.util.List;

import me.odin.horyzencore.util.PlayerData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Handles right-clicks on the Teleporto NPC.
 * Also defines the flag that requires talking to Valerea first.
 */
public class TeleportoHandler {

    /**
     * This is a boolean key in the player's persisted compound. hasTalkedToValerea reads it and
     * markTalkedToValerea sets it.
     */
    public static final String TALKED_TO_VALEREA_TAG = "horyzencore_talked_to_valerea";

    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().m_5776_()) return; // server-side only

        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getTarget() instanceof HoryzenNpcEntity npc)) return;
        // The Teleporto NPC is chosen by a persistent-data flag, so other HoryzenNpcEntity
        // instances pass through untouched.
        if (!npc.getPersistentData().m_128471_("teleporto")) return;

        // Cancelling before the hand check stops both hand events, while only the main-hand one
        // does any work, so one click runs the logic once.
        event.setCanceled(true);
        if (!event.getHand().equals(InteractionHand.MAIN_HAND)) return;

        // Must have talked to Valerea first
        if (!hasTalkedToValerea(player)) {
            // The quest key and next stage are empty because this refusal is not tied to any
            // quest.
            ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new OpenDialoguePacket(List.of(
                    new DialogueLine(
                        "Teleporto", "Please talk to Valerea first."
                    )
                ), "", "")
            );
            return;
        }

        // Saved return dimension and position
        CompoundTag data = PlayerData.persisted(player);
        String dimStr = data.m_128461_("horyzencore_return_dim");
        // An empty dimension string means no return point was saved.
        if (dimStr.isEmpty()) {
            // No return position — send to world spawn
            teleportToWorldSpawn(player);
            return;
        }

        ResourceKey<Level> returnDim =
                ResourceKey.m_135785_(
                        Registries.f_256858_,
                        new ResourceLocation(dimStr));
        ServerLevel targetLevel = player.f_8924_.m_129880_(returnDim);
        // If the saved id names no loaded level, the player goes to world spawn instead.
        if (targetLevel == null) {
            teleportToWorldSpawn(player);
            return;
        }

        double x = data.m_128459_("horyzencore_return_x");
        double y = data.m_128459_("horyzencore_return_y");
        double z = data.m_128459_("horyzencore_return_z");
        float  yaw   = data.m_128457_("horyzencore_return_yaw");
        float  pitch = data.m_128457_("horyzencore_return_pitch");

        // Play teleport sound at current position
        BlockPos soundPos = player.m_20183_();
        player.m_9236_().m_5594_(
            null, soundPos,
            SoundEvents.f_11852_,
            SoundSource.PLAYERS,
            1.0F, 1.0F);

        // Pre-load chunks around the target before the player is placed.
        BlockPos targetBlock = new BlockPos((int) x, (int) y, (int) z);
        // Shifting by 4 turns a block coordinate into a chunk coordinate and floors negative
        // values. For example, x = -40 gives chunk -3, and the loops cover that chunk and its
        // eight neighbours.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                targetLevel.m_6325_((targetBlock.m_123341_() >> 4) + dx,
                                    (targetBlock.m_123343_() >> 4) + dz);
            }
        }

        // Keep XP across the teleport and resync it to the client afterwards.
        int xpLevel = player.f_36078_;
        float xpProgress = player.f_36080_;
        int xpTotal = player.f_36079_;

        // XP fields are read before this call and written back after it, so the player keeps the
        // same values once moved.
        player.m_8999_(targetLevel, x, y, z, yaw, pitch);

        player.f_36078_ = xpLevel;
        player.f_36080_ = xpProgress;
        player.f_36079_ = xpTotal;
        // The packet takes progress, total and level in that order, so the client's XP display
        // matches the restored values.
        player.f_8906_.m_9829_(new ClientboundSetExperiencePacket(xpProgress, xpTotal, xpLevel));
    }

    private static boolean hasTalkedToValerea(ServerPlayer player) {
        return PlayerData.persisted(player).m_128471_(TALKED_TO_VALEREA_TAG);
    }

    /** Unlocks Teleporto for this player. */
    public static void markTalkedToValerea(ServerPlayer player) {
        // Setting the flag to true lets later Teleporto clicks skip the refusal dialogue.
        PlayerData.persisted(player).m_128379_(TALKED_TO_VALEREA_TAG, true);
    }

    private static void teleportToWorldSpawn(ServerPlayer player) {
        ServerLevel overworld = player.f_8924_.m_129783_();
        BlockPos worldSpawn = overworld.m_220360_();

        // Sound plays at current position
        BlockPos soundPos = player.m_20183_();
        player.m_9236_().m_5594_(
            null, soundPos,
            SoundEvents.f_11852_,
            SoundSource.PLAYERS,
            1.0F, 1.0F);

        // Pre-load surrounding chunks so they are ready when the player lands.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                overworld.m_6325_((worldSpawn.m_123341_() >> 4) + dx,
                                   (worldSpawn.m_123343_() >> 4) + dz);
            }
        }

        int xpLevel = player.f_36078_;
        float xpProgress = player.f_36080_;
        int xpTotal = player.f_36079_;

        // Adding 0.5 centres the player on the spawn block. Yaw is kept and pitch is reset to 0.
        player.m_8999_(overworld,
                worldSpawn.m_123341_() + 0.5,
                worldSpawn.m_123342_(),
                worldSpawn.m_123343_() + 0.5,
                player.m_146908_(), 0f);

        player.f_36078_ = xpLevel;
        player.f_36080_ = xpProgress;
        player.f_36079_ = xpTotal;
        player.f_8906_.m_9829_(new ClientboundSetExperiencePacket(xpProgress, xpTotal, xpLevel));
    }
}
