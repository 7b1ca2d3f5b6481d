/*
 * Keeps players in two dimensions, horyzen_void and horyzen_lobby, in ADVENTURE and blocks block
 * breaking, block placing, fall damage and player-caused damage there. The login, dimension-change
 * and respawn handlers call setAdventureAndStorePrevious on entry or restorePreviousGamemode on
 * exit. Those two methods share one compound tag in the player's persistent data, holding the mode
 * to give back and a flag saying it was saved. The four protection handlers only check the
 * player's current dimension and let players for whom m_7500_ returns true through.
 */
package me.odin.horyzencore.world;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "horyzencore",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class VoidDimensionProtectionHandler {

    // Dimensions where gamemode is forced:
    // - ADVENTURE
    // - no block breaking / placing
    // - no fall damage
    // - no damage from other players
    private static final Set<ResourceKey<Level>> PROTECTED_DIMENSIONS = Set.of(
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("horyzencore", "horyzen_void")),
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("horyzencore", "horyzen_lobby"))
    );

    /**
     * The sub-tag name under "PlayerPersisted" that holds this class's two keys.
     */
    private static final String TAG_ROOT = "HoryzenProtectedDimData";
    private static final String TAG_PREVIOUS_GAMEMODE = "PreviousGamemode";
    /**
     * True between forcing ADVENTURE and restoring; it guards both directions so each saved mode
     * is written once and restored once.
     */
    private static final String TAG_WAS_FORCED = "WasForcedAdventure";

    private static boolean isProtectedDimension(ResourceKey<Level> dimension) {
        return PROTECTED_DIMENSIONS.contains(dimension);
    }

    private static boolean isInProtectedDimension(Entity entity) {
        // A null entity counts as outside every protected dimension.
        return entity != null && isProtectedDimension(entity.m_9236_().m_46472_());
    }

    /**
     * Returns the same nested tag on every call, creating "PlayerPersisted" and then TAG_ROOT when
     * absent, so callers can read and write without null checks.
     */
    private static CompoundTag getPersistentTag(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();

        // Created before the read on the next line so the lookup below always finds the compound
        // that is stored.
        if (!persistent.m_128441_("PlayerPersisted")) {
            persistent.m_128365_("PlayerPersisted", new CompoundTag());
        }

        CompoundTag forgeData = persistent.m_128469_("PlayerPersisted");

        if (!forgeData.m_128441_(TAG_ROOT)) {
            forgeData.m_128365_(TAG_ROOT, new CompoundTag());
        }

        return forgeData.m_128469_(TAG_ROOT);
    }

    private static void setAdventureAndStorePrevious(ServerPlayer player) {
        CompoundTag tag = getPersistentTag(player);

        // Only save the first previous gamemode while protected.
        // Avoids overwriting with ADVENTURE when already inside.
        if (!tag.m_128471_(TAG_WAS_FORCED)) {
            // Reached only on the first entry since the last restore, so the mode saved is the one
            // the player had outside.
            GameType currentMode = player.f_8941_.m_9290_();

            // A player who was already in ADVENTURE outside is given SURVIVAL on leaving, e.g. an
            // ADVENTURE player enters, then leaves and ends up in SURVIVAL.
            GameType modeToStore =
                    currentMode == GameType.ADVENTURE
                            ? GameType.SURVIVAL
                            : currentMode;

            tag.m_128405_(TAG_PREVIOUS_GAMEMODE, modeToStore.m_46392_());
            tag.m_128379_(TAG_WAS_FORCED, true);
        }

        // Runs even when a mode was already saved, so a player switched out of ADVENTURE inside
        // the dimension is put back on the next sync.
        if (player.f_8941_.m_9290_() != GameType.ADVENTURE) {
            player.m_143403_(GameType.ADVENTURE);
        }
    }

    /**
     * Does nothing unless a mode was saved, so players who were never forced keep whatever mode
     * they have.
     */
    private static void restorePreviousGamemode(ServerPlayer player) {
        CompoundTag tag = getPersistentTag(player);

        if (!tag.m_128471_(TAG_WAS_FORCED)) {
            return;
        }

        int previousId = tag.m_128451_(TAG_PREVIOUS_GAMEMODE);
        GameType previousMode = GameType.m_46393_(previousId);

        // A stored id that resolves to no mode falls back to SURVIVAL rather than passing null on.
        if (previousMode == null) {
            previousMode = GameType.SURVIVAL;
        }

        player.m_143403_(previousMode);

        // Clearing the flag lets the next entry save a fresh mode.
        tag.m_128473_(TAG_PREVIOUS_GAMEMODE);
        tag.m_128379_(TAG_WAS_FORCED, false);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are handled, since the gamemode and persistent tag belong to
        // ServerPlayer.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        syncGamemodeToDimension(player);
    }

    /** Forces ADVENTURE inside a protected dimension and gives the saved mode back outside one. */
    private static void syncGamemodeToDimension(ServerPlayer player) {
        // Covers logging in already inside or outside, since no dimension change fires then.
        if (isInProtectedDimension(player)) {
            setAdventureAndStorePrevious(player);
        } else {
            restorePreviousGamemode(player);
        }
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        boolean toProtected = isProtectedDimension(event.getTo());
        boolean fromProtected = isProtectedDimension(event.getFrom());

        // Moving between the two protected dimensions takes this branch again, and the set flag
        // keeps the first saved mode. Moving between two unprotected dimensions changes nothing.
        if (toProtected) {
            setAdventureAndStorePrevious(player);
        } else if (fromProtected) {
            restorePreviousGamemode(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Respawning can move a player in or out of a protected dimension without a
        // dimension-change event, and the mode is copied from the old player entity.
        syncGamemodeToDimension(player);
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();

        if (player == null) {
            return;
        }

        // Cancelling the event keeps the block in place.
        if (isInProtectedDimension(player) && !player.m_7500_()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Non-player entities placing blocks are left alone.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        if (isInProtectedDimension(player) && !player.m_7500_()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerAttack(LivingAttackEvent event) {
        // The check is on the target: only players inside a protected dimension are shielded.
        if (!(event.getEntity() instanceof Player targetPlayer)) {
            return;
        }

        if (!isInProtectedDimension(targetPlayer)) {
            return;
        }

        // May be null when the damage has no causing entity, and then the instanceof test below
        // fails and the attack goes through.
        Entity source = event.getSource().m_7639_();

        // Only block player-vs-player damage in protected dimensions
        if (source instanceof Player attacker && !attacker.m_7500_()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onFallDamage(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        if (isInProtectedDimension(player) && !player.m_7500_()) {
            event.setCanceled(true);
        }
    }
}
