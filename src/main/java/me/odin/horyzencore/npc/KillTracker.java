/*
 * Counts kills per player and entity type, crediting every player who hurt the victim within the
 * 20 seconds before its death. Hurt events fill a static log keyed by entity id. The death event
 * removes that entry, credits the recent contributors it can find on the server, and stores each
 * count in the player's persisted data under a tag built from the entity type. The static helpers
 * read, clear and compare those counts using the same tag format.
 */
package me.odin.horyzencore.npc;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.odin.horyzencore.util.PlayerData;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class KillTracker {

    private static final String TAG_PREFIX = "horyzencore_kills_";
    private static final long DAMAGE_CREDIT_WINDOW_MS = 20_000L;

    // entityId -> (playerUUID -> lastDamageTimestamp)
    private static final Map<Integer, Map<UUID, Long>> damageLog = new HashMap<>();

    @SubscribeEvent
    public void onEntityHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;

        LivingEntity target = event.getEntity();
        int entityId = target.m_19879_();

        // Only each player's latest hit is kept; a repeat hit overwrites the earlier time.
        damageLog.computeIfAbsent(entityId, k -> new HashMap<>())
                 .put(player.m_20148_(), System.currentTimeMillis());
    }

    @SubscribeEvent
    public void onEntityKilled(LivingDeathEvent event) {
        LivingEntity killed = event.getEntity();

        if (killed.m_9236_().m_5776_()) return;

        int entityId = killed.m_19879_();
        // The entry is removed at death so the log does not keep ids of dead entities.
        Map<UUID, Long> contributors = damageLog.remove(entityId);

        if (contributors == null || contributors.isEmpty()) return;

        ResourceLocation entityTypeId = BuiltInRegistries.f_256780_.m_7981_(killed.m_6095_());
        long now = System.currentTimeMillis();

        for (Map.Entry<UUID, Long> entry : contributors.entrySet()) {
            long lastDamageTime = entry.getValue();

            // Example: player A last hit at t = 0 and player B at t = 15 s, with death at t = 25
            // s. A is 25 s out and skipped; B is 10 s in and credited.
            if (now - lastDamageTime > DAMAGE_CREDIT_WINDOW_MS) continue;

            ServerPlayer player = killed.m_20194_().m_6846_()
                    .m_11259_(entry.getKey());
            // Contributors not found by UUID on the server are skipped and get no credit.
            if (player == null) continue;

            // The colon in the type id becomes an underscore, so minecraft:zombie yields
            // horyzencore_kills_minecraft_zombie; getKills and resetKills build the same key.
            String tag = TAG_PREFIX + entityTypeId.toString().replace(":", "_");
            CompoundTag data = PlayerData.persisted(player);
            int current = data.m_128451_(tag);
            data.m_128405_(tag, current + 1);
        }
    }

    public static int getKills(ServerPlayer player, ResourceLocation entityId) {
        String tag = TAG_PREFIX + entityId.toString().replace(":", "_");
        return PlayerData.persisted(player).m_128451_(tag);
    }

    public static void resetKills(ServerPlayer player, ResourceLocation entityId) {
        String tag = TAG_PREFIX + entityId.toString().replace(":", "_");
        PlayerData.persisted(player).m_128473_(tag);
    }

    public static boolean hasEnoughKills(ServerPlayer player, ResourceLocation entityId, int required) {
        return getKills(player, entityId) >= required;
    }
}
