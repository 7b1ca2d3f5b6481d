// Stand-in for Minecraft's Entity: id, UUID, position/rotation/motion, level, tags, Forge data and capabilities, save/load.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;

public class Entity extends CapabilityProvider<Entity> implements CommandSource {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    public int f_19797_; // tickCount
    public boolean f_19864_; // hurtMarked
    public float fallDistance;
    protected boolean onGround = true;
    protected final SynchedEntityData f_19804_; // entityData
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private Component customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private int remainingFireTicks;
    private int ticksFrozen;
    private RemovalReason removalReason;
    private java.util.Collection<ItemEntity> captureDrops;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.gatherCapabilities();
    }

    protected void m_8097_() { } // defineSynchedData

    public EntityType<?> m_6095_() { return type; } // getType

    public Level m_9236_() { return level; } // level

    public void setLevel(Level level) { this.level = level; } // setLevel (host: level changes)

    public MinecraftServer m_20194_() { return level.m_7654_(); } // getServer

    public DamageSources m_269291_() { return level.m_269111_(); } // damageSources

    public int m_19879_() { return id; } // getId (EntityAccess)

    public UUID m_20148_() { return uuid; } // getUUID (EntityAccess)

    public void m_20084_(UUID uuid) { this.uuid = uuid; } // setUUID

    public void m_20234_(int id) { this.id = id; } // setId

    // ---- position, rotation, motion ----
    public double m_20185_() { return x; } // getX
    public double m_20186_() { return y; } // getY
    public double m_20189_() { return z; } // getZ
    public double m_20188_() { return y + m_20192_(); } // getEyeY
    public Vec3 m_20182_() { return new Vec3(x, y, z); } // position
    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); } // blockPosition (EntityAccess)
    public float m_146908_() { return yRot; } // getYRot
    public float m_146909_() { return xRot; } // getXRot
    public void m_146922_(float yRot) { this.yRot = yRot; } // setYRot
    public void m_146926_(float xRot) { this.xRot = xRot; } // setXRot
    public void m_5618_(float yBodyRot) { } // setYBodyRot
    public void m_5616_(float yHeadRot) { } // setYHeadRot
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { } // setItemSlot
    public Vec3 m_20184_() { return deltaMovement; } // getDeltaMovement
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; } // setDeltaMovement

    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; } // setPos

    public void m_7678_(double x, double y, double z, float yRot, float xRot) { // moveTo
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot)) % 360.0F;
    }

    public void m_5997_(double dx, double dy, double dz) { // push
        deltaMovement = new Vec3(deltaMovement.f_82479_ + dx, deltaMovement.f_82480_ + dy, deltaMovement.f_82481_ + dz);
    }

    public Vec3 m_20154_() { // getLookAngle
        float f = xRot * ((float) Math.PI / 180F), g = -yRot * ((float) Math.PI / 180F);
        float h = (float) Math.cos(g), i = (float) Math.sin(g), j = (float) Math.cos(f), k = (float) Math.sin(f);
        return new Vec3(i * j, -k, h * j);
    }

    /**
     * Width and height come straight from the type here, unlike vanilla, where an entity's current
     * size can differ by pose or as a baby.
     */
    public float m_20205_() { return type.getDimensions().width; } // getBbWidth
    public float m_20206_() { return type.getDimensions().height; } // getBbHeight
    public float m_278726_() { return m_20206_() + 0.5F; } // getNameTagOffsetY
    public float m_20192_() { return m_20206_() * 0.85F; } // getEyeHeight

    public AABB m_20191_() { // getBoundingBox (EntityAccess)
        double w = m_20205_() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }

    public double m_20280_(Entity other) { // distanceToSqr
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- names ----
    public Component m_7755_() { return customName != null ? customName : type.m_20676_(); } // getName (Nameable)
    /**
     * Returns the plain name here, without the team formatting, hover text and insertion that
     * vanilla adds.
     */
    public Component m_5446_() { return m_7755_(); } // getDisplayName (Nameable)
    public boolean m_8077_() { return customName != null; } // hasCustomName
    public void m_6593_(Component name) { this.customName = name; } // setCustomName
    public void m_20340_(boolean visible) { this.customNameVisible = visible; } // setCustomNameVisible

    // ---- tags and Forge data ----
    public Set<String> m_19880_() { return tags; } // getTags
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); } // addTag

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- state ----
    public boolean m_6084_() { return !m_213877_(); } // isAlive
    public boolean m_5833_() { return false; } // isSpectator
    /**
     * Always false here, unlike vanilla, which reads the invisible flag from synced entity data.
     */
    public boolean m_20145_() { return false; } // isInvisible
    /**
     * Skips the vanilla team check that lets teammates see each other when friendly invisibles are
     * shown.
     */
    public boolean m_20177_(Player player) { return !player.m_5833_() && m_20145_(); } // isInvisibleTo
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; } // setInvulnerable
    /**
     * No fire protection reduction is applied here, unlike vanilla for living entities.
     */
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); } // setSecondsOnFire
    public int m_146888_() { return ticksFrozen; } // getTicksFrozen
    public void m_146917_(int ticks) { this.ticksFrozen = ticks; } // setTicksFrozen

    public boolean m_6673_(DamageSource source) { // isInvulnerableTo
        return m_213877_() || invulnerable && !source.m_269533_(DamageTypeTags.f_268738_) && !source.m_269065_();
    }

    public boolean m_6469_(DamageSource source, float amount) { // hurt
        if (m_6673_(source)) return false;
        f_19864_ = true;
        return false;
    }

    public void m_6074_() { m_142687_(RemovalReason.KILLED); } // kill

    // ---- interaction ----
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; } // interact

    // ---- removal ----
    public boolean m_213877_() { return removalReason != null; } // isRemoved
    public void m_142687_(RemovalReason reason) { m_142467_(reason); } // remove
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); } // discard

    public void m_142467_(RemovalReason reason) { // setRemoved (EntityAccess)
        if (removalReason == null) removalReason = reason;
        if (removalReason.shouldDestroy()) invalidateCaps();
    }

    public void m_146912_() { removalReason = null; reviveCaps(); } // unsetRemoved (host: a player moved between levels)

    // ---- ticking ----
    public void m_8119_() { m_6075_(); } // tick

    /**
     * Unlike vanilla, where motion goes through move with collision and gravity, this adds the
     * motion straight to the position and then keeps 60% of it each tick, dropping it to zero once
     * its squared length falls below 1.0E-5.
     */
    public void m_6075_() { // baseTick
        // A NoAI mob is not moved by its motion (vanilla: LivingEntity.travel needs isEffectiveAi, false for NoAI mobs).
        if (!(this instanceof Mob mob && mob.m_21525_())) { x += deltaMovement.f_82479_; y += deltaMovement.f_82480_; z += deltaMovement.f_82481_; }
        Vec3 m = deltaMovement;
        deltaMovement = m.f_82479_ * m.f_82479_ + m.f_82480_ * m.f_82480_ + m.f_82481_ * m.f_82481_ < 1.0E-5 ? Vec3.f_82478_
                : new Vec3(m.f_82479_ * 0.6, m.f_82480_ * 0.6, m.f_82481_ * 0.6);
        // Fire burns down one tick at a time here, even for fire-immune entities, where vanilla
        // takes four ticks at a time.
        if (remainingFireTicks > 0 && !level.f_46443_) {
            if (remainingFireTicks % 20 == 0) m_6469_(m_269291_().onFire(), 1.0F);
            remainingFireTicks--;
        }
    }

    // ---- drops ----
    public ItemEntity m_19983_(ItemStack stack) { // spawnAtLocation
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.m_32060_();
        if (captureDrops != null) captureDrops.add(item); else level.m_7967_(item);
        return item;
    }

    public java.util.Collection<ItemEntity> captureDrops(java.util.Collection<ItemEntity> value) {
        java.util.Collection<ItemEntity> old = captureDrops;
        captureDrops = value;
        return old;
    }

    // ---- commands ----
    public CommandSourceStack m_20203_() { // createCommandSourceStack
        return new CommandSourceStack(this, m_20182_(), new Vec2(xRot, yRot), level instanceof ServerLevel sl ? sl : null, m_8088_(),
                m_7755_().getString(), m_5446_(), m_20194_(), this);
    }

    protected int m_8088_() { return 0; } // getPermissionLevel

    public void m_213846_(Component message) { } // sendSystemMessage (CommandSource)

    // ---- save / load ----
    public CompoundTag m_20240_(CompoundTag tag) { // saveWithoutId
        // Position, motion and rotation go under flat keys here, while vanilla writes them as the
        // lists Pos, Motion and Rotation.
        tag.m_128347_("PosX", x); tag.m_128347_("PosY", y); tag.m_128347_("PosZ", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_); tag.m_128347_("MotionY", deltaMovement.f_82480_); tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("Yaw", yRot); tag.m_128350_("Pitch", xRot);
        tag.m_128359_("Dimension", level.m_46472_().m_135782_().toString());
        tag.m_128350_("FallDistance", fallDistance);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        if (customName != null) tag.m_128359_("CustomName", Component.Serializer.m_130703_(customName));
        if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
        tag.m_128405_("TicksFrozen", ticksFrozen);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.m_129297_(t));
            tag.m_128365_("Tags", list);
        }
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        CompoundTag caps = serializeCaps();
        if (caps != null) tag.m_128365_("ForgeCaps", caps);
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) { // load
        m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
        deltaMovement = new Vec3(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        yRot = tag.m_128457_("Yaw"); xRot = tag.m_128457_("Pitch");
        fallDistance = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128451_("Fire");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        customName = tag.m_128425_("CustomName", 8) ? Component.Serializer.m_130701_(tag.m_128461_("CustomName")) : null;
        customNameVisible = tag.m_128471_("CustomNameVisible");
        ticksFrozen = tag.m_128451_("TicksFrozen");
        tags.clear();
        ListTag list = tag.m_128437_("Tags", 8);
        for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i));
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData");
        if (tag.m_128425_("ForgeCaps", 10)) deserializeCaps(tag.m_128469_("ForgeCaps"));
        m_7378_(tag);
    }

    protected void m_7380_(CompoundTag tag) { } // addAdditionalSaveData

    protected void m_7378_(CompoundTag tag) { } // readAdditionalSaveData

    @Override
    public String toString() {
        // Unlike vanilla, the level name is left out and the numbers use the default locale rather
        // than Locale.ROOT, so some locales print a decimal comma.
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }

    public enum RemovalReason {
        /**
         * Vanilla also has UNLOADED_TO_CHUNK and CHANGED_DIMENSION.
         */
        KILLED(true), DISCARDED(true), UNLOADED_WITH_PLAYER(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) { this.destroy = destroy; }

        public boolean shouldDestroy() { return destroy; }
    }
}
