package me.odin.horyzencore.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Namespaced persisted-data helper. Values live under the player's
 * {@code PlayerPersisted} compound; legacy keys stored directly on the
 * player's {@code getPersistentData()} are moved there on login and copied
 * over on clone.
 */
@Mod.EventBusSubscriber(modid = "horyzencore")
public final class PlayerData {
    private static final String LEGACY_PREFIX = "horyzencore";

    private PlayerData() {
    }

    /** The persisted sub-compound all mod data should live under. */
    public static CompoundTag persisted(Player player) {
        CompoundTag root = player.getPersistentData();
        // Type 10 is the compound tag id; a non-compound value under this key is replaced by an
        // empty compound.
        if (!root.m_128425_(Player.PERSISTED_NBT_TAG, 10)) {
            root.m_128365_(Player.PERSISTED_NBT_TAG, new CompoundTag());
        }
        return root.m_128469_(Player.PERSISTED_NBT_TAG);
    }

    /**
     * Returns the persisted compound, first moving {@code key} over from the
     * root data if it is only stored there.
     */
    private static CompoundTag resolve(Player player, String key) {
        CompoundTag data = persisted(player);
        // Migration only happens when the persisted compound lacks the key, so an existing
        // persisted value wins over the root copy.
        if (!data.m_128441_(key)) {
            CompoundTag root = player.getPersistentData();
            Tag legacy = root.m_128423_(key);
            if (legacy != null) {
                // The legacy tag is copied before removal from the root, so data never exists in
                // neither place.
                data.m_128365_(key, legacy.m_6426_());
                root.m_128473_(key);
            }
        }
        return data;
    }

    public static boolean contains(Player p, String key) {
        return resolve(p, key).m_128441_(key);
    }

    public static CompoundTag compound(Player p, String key) {
        CompoundTag data = resolve(p, key);
        if (!data.m_128425_(key, 10)) {
            data.m_128365_(key, new CompoundTag());
        }
        return data.m_128469_(key);
    }

    // ---- Scalar accessors. Reading a nonexistent key returns the type's
    // default, consistent with CompoundTag itself. ----

    public static boolean getBoolean(Player p, String key) {
        return resolve(p, key).m_128471_(key);
    }

    public static void putBoolean(Player p, String key, boolean v) {
        resolve(p, key).m_128379_(key, v);
    }

    public static String getString(Player p, String key) {
        return resolve(p, key).m_128461_(key);
    }

    public static void putString(Player p, String key, String v) {
        resolve(p, key).m_128359_(key, v == null ? "" : v);
    }

    public static int getInt(Player p, String key) {
        return resolve(p, key).m_128451_(key);
    }

    public static void putInt(Player p, String key, int v) {
        resolve(p, key).m_128405_(key, v);
    }

    public static long getLong(Player p, String key) {
        return resolve(p, key).m_128454_(key);
    }

    public static void putLong(Player p, String key, long v) {
        resolve(p, key).m_128356_(key, v);
    }

    public static double getDouble(Player p, String key) {
        return resolve(p, key).m_128459_(key);
    }

    public static void putDouble(Player p, String key, double v) {
        resolve(p, key).m_128347_(key, v);
    }

    public static float getFloat(Player p, String key) {
        return resolve(p, key).m_128457_(key);
    }

    public static void putFloat(Player p, String key, float v) {
        resolve(p, key).m_128350_(key, v);
    }

    /**
     * Removes from both locations so a stale legacy copy cannot be migrated back on the next
     * access.
     */
    public static void remove(Player p, String key) {
        persisted(p).m_128473_(key);
        p.getPersistentData().m_128473_(key);
    }

    private static boolean isLegacyKey(String key) {
        // Keys with the mod prefix plus one named key count as legacy and are migrated.
        return key.startsWith(LEGACY_PREFIX) || key.equals("killed_enraged_dead_king");
    }

    private static void migrateLegacy(Player from, Player to) {
        CompoundTag fromRoot = from.getPersistentData();
        CompoundTag target = persisted(to);
        // Keys are collected first because removing from the root while iterating its key set
        // would modify it mid-iteration.
        List<String> keys = new ArrayList<>();
        for (String key : fromRoot.m_128431_()) {
            if (isLegacyKey(key)) {
                keys.add(key);
            }
        }
        for (String key : keys) {
            Tag value = fromRoot.m_128423_(key);
            // never overwrite something the target is already tracking
            if (value != null && !target.m_128441_(key)) {
                target.m_128365_(key, value.m_6426_());
            }
            // On login the key moves off the root; on clone the original entity is left untouched.
            if (from == to) {
                fromRoot.m_128473_(key);
            }
        }
    }

    /**
     * Highest priority so migration runs before other handlers read player data during the same
     * event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        migrateLegacy(event.getEntity(), event.getEntity());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onClone(PlayerEvent.Clone event) {
        migrateLegacy(event.getOriginal(), event.getEntity());
    }
}
