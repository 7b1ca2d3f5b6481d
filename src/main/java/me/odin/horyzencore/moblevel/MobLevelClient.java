package me.odin.horyzencore.moblevel;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import me.odin.horyzencore.config.HoryzenClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client side of the mob-level system: caches synced levels and draws a
 * coloured level prefix plus a health line on the name plates of nearby mobs.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "horyzencore", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MobLevelClient {

    /** Plates are only drawn within this many blocks. */
    private static final double MAX_DISTANCE = 24.0D;
    /**
     * Squared so the distance test can compare against the dispatcher's squared distance without a
     * square root: 24 * 24 = 576.
     */
    private static final double MAX_DISTANCE_SQR = MAX_DISTANCE * MAX_DISTANCE;
    /** Line-of-sight is re-checked at most this often (in game ticks) per mob. */
    private static final int LOS_RECHECK_TICKS = 5;

    /**
     * Keyed by client entity id; entries are removed on a level of 0 or less, on entity leave, on
     * client level unload, logout and clone.
     */
    private static final Int2ObjectOpenHashMap<Entry> LEVELS = new Int2ObjectOpenHashMap<>();

    /** Synced level of an entity with its pre-built name-plate prefix. */
    private static final class Entry {
        final int level;
        final Component prefix;
        /**
         * MIN_VALUE marks "never checked" so the first render always runs a line-of-sight test.
         */
        long losCheckedAt = Long.MIN_VALUE;
        boolean lineOfSight;

        /**
         * The prefix is built once per sync rather than on every frame the plate is drawn.
         */
        Entry(int level, byte flags) {
            this.level = level;
            this.prefix = buildPrefix(level, flags);
        }
    }

    private MobLevelClient() {}

    static void apply(MobLevelSyncS2CPacket msg) {
        // A level of 0 or less removes the entry, so getLevel reports 0 for it and its plate falls
        // back to default rendering.
        if (msg.level <= 0) {
            LEVELS.remove(msg.entityId);
        } else {
            LEVELS.put(msg.entityId, new Entry(msg.level, msg.flags));
        }
    }

    /** Synced level of the entity. {@code 0} when unknown. */
    public static int getLevel(Entity entity) {
        Entry entry = LEVELS.get(entity.m_19879_());
        return entry == null ? 0 : entry.level;
    }

    /** Builds the tinted level number + two spaces + an {@code "Elite "} tag for elite mobs. */
    private static Component buildPrefix(int level, byte flags) {
        // Bit 0 of the flags is boss and bit 1 is elite; both may be set, and then the boss tint
        // and the elite tag both apply.
        boolean boss = (flags & 1) != 0;
        boolean elite = (flags & 2) != 0;
        MutableComponent prefix = Component.m_237113_(String.valueOf(level))
                .m_130938_(style -> style.m_131148_(TextColor.m_131266_(levelTint(level, boss))));
        prefix.m_7220_(Component.m_237113_("  ")
                .m_130938_(style -> style.m_131148_(TextColor.m_131266_(0x6A6252))));
        if (elite) {
            prefix.m_7220_(Component.m_237113_("Elite ")
                    .m_130938_(style -> style.m_131148_(TextColor.m_131266_(0xC8A862))));
        }
        return prefix;
    }

    /** Level colour by level band; bosses get their own tint. */
    private static int levelTint(int level, boolean boss) {
        // The boss check comes first, so a boss keeps this tint whatever its level.
        if (boss) return 0xEACF8E;
        // Bands are tested from highest to lowest, so each level takes the first band it reaches;
        // for example 80 gets the band for 75 and above.
        if (level >= 100) return 0xB9483B;
        if (level >= 75) return 0xC9643F;
        if (level >= 50) return 0xD08F4E;
        if (level >= 30) return 0xC8A862;
        if (level >= 15) return 0xB9AE92;
        return 0xA0957F;
    }

    /**
     * Runs at LOW priority and leaves the plate alone when an earlier handler
     * has already denied the event.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (!HoryzenClientConfig.mobPlates()) return;
        // A DENY from an earlier handler means that handler draws the plate itself, so this one
        // leaves it alone.
        if (event.getResult() == Event.Result.DENY) return; // someone else owns it

        Entity entity = event.getEntity();
        Entry entry = LEVELS.get(entity.m_19879_());
        if (entry == null) return;

        if (!(entity instanceof LivingEntity living)) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) return;
        if (!Minecraft.m_91404_()) return;             // GUI hidden (F1)
        if (!living.m_6084_()) return;                 // death animation frames
        if (living.m_20177_(player)) return;           // invisible to the local player

        EntityRenderDispatcher dispatcher = mc.m_91290_();
        // Squared distance from the camera, compared with the squared limit.
        if (dispatcher.m_114471_(living) > MAX_DISTANCE_SQR) return;

        // Line-of-sight, throttled per entity; the cached result is used in
        // between. A never-checked entry or a clock going backwards forces a re-check.
        long now = mc.f_91073_.m_46467_();
        // With a 5-tick limit, a check at tick 100 is reused through tick 104 and repeated at 105.
        // A time earlier than the stored one, such as after a level change, forces a re-check.
        if (entry.losCheckedAt == Long.MIN_VALUE || now < entry.losCheckedAt
                || now - entry.losCheckedAt >= LOS_RECHECK_TICKS) {
            entry.lineOfSight = player.m_142582_(living);
            entry.losCheckedAt = now;
        }
        if (!entry.lineOfSight) return;

        // DENY stops the default name tag, so only this plate is drawn and the name does not
        // appear twice.
        event.setResult(Event.Result.DENY);
        render(living, entry, event.getContent(), event.getPoseStack(),
                event.getMultiBufferSource(), event.getPackedLight(), mc, dispatcher);
    }

    /** The default name-tag rendering with a prefix, plus a small HP line. */
    private static void render(LivingEntity living, Entry entry, Component name, PoseStack pose,
                               MultiBufferSource buffer, int packedLight, Minecraft mc,
                               EntityRenderDispatcher dispatcher) {
        Font font = mc.f_91062_;
        // The prefix is copied before the name is appended, so the cached prefix is never changed.
        Component text = entry.prefix.m_6881_().m_7220_(name);

        // Every push here has a matching pop; if they were unbalanced, later entity rendering
        // would inherit this transform.
        pose.m_85836_();
        pose.m_252880_(0.0F, living.m_278726_(), 0.0F);
        pose.m_252781_(dispatcher.m_253208_());
        // The negative X and Y flip text into world orientation, and 0.025 scales font pixels down
        // to blocks.
        pose.m_85841_(-0.025F, -0.025F, 0.025F);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        font.m_272077_(text, -font.m_92852_(text) / 2f, 0.0F, 0xFFE4DAC2, false,
                matrix, buffer, Font.DisplayMode.NORMAL, 0, packedLight);

        // Health line, only when the mob is actually hurt.
        float health = living.m_21223_();
        float maxHealth = living.m_21233_();
        // Shown only when the mob is hurt but alive. Both values are rounded up, so 3.2 of 20
        // shows as "4 / 20", never a misleading 0.
        if (health > 0.0F && health < maxHealth) {
            Component hp = Component.m_237113_((int) Math.ceil(health) + " / " + (int) Math.ceil(maxHealth))
                    .m_130938_(style -> style.m_131148_(TextColor.m_131266_(0xC9564A)));
            pose.m_85836_();
            // Moves 9 font units, about one line, so the health line sits just above the name row.
            pose.m_252880_(0.0F, -9.0F, 0.0F);
            pose.m_85841_(0.75F, 0.75F, 1.0F);
            font.m_272077_(hp, -font.m_92852_(hp) / 2f, 0.0F, 0xFFFFFFFF, false,
                    pose.m_85850_().m_252922_(), buffer, Font.DisplayMode.NORMAL, 0, packedLight);
            pose.m_85849_();
        }
        pose.m_85849_();
    }

    /* ───────────── cleanup ───────────── */

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        // Only client levels hold synced entries; a server-side leave event must not drop client
        // state in an integrated server.
        if (event.getLevel().m_5776_()) {
            LEVELS.remove(event.getEntity().m_19879_());
        }
    }

    /** Drops all cached levels when a client level unloads. */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) {
            LEVELS.clear();
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        LEVELS.clear();
    }

    @SubscribeEvent
    public static void onClone(ClientPlayerNetworkEvent.Clone event) {
        // A respawn or dimension change gives a fresh client entity set, so ids cached before it
        // are stale.
        LEVELS.clear();
    }
}
