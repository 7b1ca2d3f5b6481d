// Stand-in for Minecraft's LivingEntity: attributes, health, effects, equipment, the Forge hurt/death/drops pipeline.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.common.ForgeHooks;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private final RandomSource random = RandomSource.m_216327_();
    private float health;
    public float f_20883_; // yBodyRot
    public float f_20885_; // yHeadRot
    public float f_20886_; // yHeadRotO
    public int f_20916_; // hurtTime
    public int f_19802_; // invulnerableTime
    public int f_20919_; // deathTime
    protected boolean f_20890_; // dead
    protected float f_20898_; // lastHurt
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    protected Player f_20888_; // lastHurtByPlayer
    protected int f_20889_; // lastHurtByPlayerTime

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.health = m_21233_();
        for (EquipmentSlot slot : EquipmentSlot.values()) { equipment.put(slot, ItemStack.f_41583_); lastEquipment.put(slot, ItemStack.f_41583_); }
    }

    public static AttributeSupplier.Builder m_21183_() { // createLivingAttributes
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    // ---- attributes and health ----
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.getInstance(attribute); } // getAttribute

    public double m_21133_(Attribute attribute) { // getAttributeValue
        AttributeInstance instance = m_21051_(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute + " on " + this);
        return instance.m_22135_();
    }

    public float m_21223_() { return health; } // getHealth
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); } // getMaxHealth
    public void m_21153_(float value) { health = Math.max(0.0F, Math.min(m_21233_(), value)); } // setHealth
    /**
     * No Forge heal event is fired here, unlike Forge, which lets listeners change or cancel the
     * amount.
     */
    public void m_5634_(float amount) { if (health > 0.0F) m_21153_(health + amount); } // heal
    public boolean m_21224_() { return health <= 0.0F; } // isDeadOrDying
    @Override public boolean m_6084_() { return !m_213877_() && health > 0.0F; } // isAlive
    public int m_21230_() { AttributeInstance a = m_21051_(Attributes.f_22284_); return a == null ? 0 : (int) Math.floor(a.m_22135_()); } // getArmorValue
    public RandomSource m_217043_() { return random; } // getRandom
    public MobType m_6336_() { return MobType.f_21640_; } // getMobType

    // ---- effects ----
    public boolean m_7292_(MobEffectInstance instance) { // addEffect
        MobEffectInstance old = activeEffects.get(instance.m_19544_());
        if (old == null) {
            activeEffects.put(instance.m_19544_(), instance);
            instance.m_19544_().addAttributeModifiers(attributes, instance.m_19564_());
            return true;
        }
        if (!old.update(instance)) return false;
        old.m_19544_().removeAttributeModifiers(attributes);
        old.m_19544_().addAttributeModifiers(attributes, old.m_19564_());
        return true;
    }

    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); } // hasEffect
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); } // getEffect

    /**
     * No Forge remove event is fired here, so removal cannot be cancelled as it can be under
     * Forge.
     */
    public boolean m_21195_(MobEffect effect) { // removeEffect
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        effect.removeAttributeModifiers(attributes);
        return true;
    }

    @Override public boolean m_20145_() { return m_21023_(MobEffects.INVISIBILITY); } // isInvisible

    // ---- equipment ----
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.get(slot); } // getItemBySlot
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); } // setItemSlot
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); } // getItemInHand
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); } // setItemInHand
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); } // getMainHandItem
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); } // getOffhandItem
    public ItemStack m_21211_() { return ItemStack.f_41583_; } // getUseItem (nothing is ever being used here)

    // Vanilla collectEquipmentChanges/handleEquipmentChanges: item attribute modifiers follow what is worn or held.
    private void updateEquipmentModifiers() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack old = lastEquipment.get(slot), now = m_6844_(slot);
            if (old == now || ItemStack.m_150942_(old, now) && old.m_41619_() == now.m_41619_()) continue;
            if (!old.m_41619_()) old.getAttributeModifiers(slot).forEach((attribute, mods) -> {
                AttributeInstance a = m_21051_(attribute);
                if (a != null) mods.forEach(m -> a.m_22120_(m.m_22209_()));
            });
            if (!now.m_41619_()) now.getAttributeModifiers(slot).forEach((attribute, mods) -> {
                AttributeInstance a = m_21051_(attribute);
                if (a != null) mods.forEach(m -> { a.m_22120_(m.m_22209_()); a.m_22118_(m); });
            });
            lastEquipment.put(slot, now.m_41619_() ? ItemStack.f_41583_ : now.m_41777_());
        }
        if (health > m_21233_()) m_21153_(health);
    }

    // ---- combat ----
    public LivingEntity m_21188_() { return lastHurtByMob; } // getLastHurtByMob
    public int m_21213_() { return lastHurtByMobTimestamp; } // getLastHurtByMobTimestamp
    public void m_6703_(LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = f_19797_; } // setLastHurtByMob

    public boolean m_142582_(Entity other) { // hasLineOfSight (no terrain here: same dimension, client or server view, and within 128 blocks)
        return other.m_9236_().m_46472_().equals(m_9236_().m_46472_()) && m_20280_(other) < 128.0 * 128.0;
    }

    /**
     * Unlike vanilla, there is no shield blocking or knockback here, and a fatal hit is not
     * checked against a totem of undying before die is called.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) { // hurt
        if (!ForgeHooks.onLivingAttack(this, source, amount)) return false;
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        if (source.m_269533_(DamageTypeTags.f_268745_) && m_21023_(MobEffects.FIRE_RESISTANCE)) return false;
        boolean full = true;
        if (f_19802_ > 10 && !source.m_269533_(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= f_20898_) return false;
            actuallyHurt(source, amount - f_20898_);
            f_20898_ = amount;
            full = false;
        } else {
            f_20898_ = amount;
            f_19802_ = 20;
            actuallyHurt(source, amount);
            f_20916_ = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker != null) {
            if (attacker instanceof LivingEntity living) m_6703_(living);
            if (attacker instanceof Player player) { f_20889_ = 100; f_20888_ = player; }
        }
        if (full) f_19864_ = true;
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /**
     * Only armour reduces damage here; vanilla also applies the resistance effect, protection
     * enchantments and absorption hearts, and wears down the armour.
     */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        amount = ForgeHooks.onLivingHurt(this, source, amount);
        if (amount <= 0) return;
        if (!source.m_269533_(DamageTypeTags.BYPASSES_ARMOR) && m_21051_(Attributes.f_22284_) != null) { // vanilla CombatRules
            float armor = m_21230_(), toughness = (float) m_21133_(Attributes.f_22285_);
            float f = 2.0F + toughness / 4.0F;
            float f1 = Math.max(armor * 0.2F, Math.min(armor - amount / f, 20.0F));
            amount = amount * (1.0F - f1 / 25.0F);
        }
        amount = ForgeHooks.onLivingDamage(this, source, amount);
        if (amount != 0.0F) m_21153_(m_21223_() - amount);
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) { // causeFallDamage
        float[] fall = ForgeHooks.onLivingFall(this, distance, multiplier);
        if (fall == null) return false;
        int damage = m_5639_(fall[0], fall[1]);
        if (damage <= 0) return false;
        m_6469_(source, damage);
        return true;
    }

    protected int m_5639_(float distance, float multiplier) { return (int) Math.ceil((distance - 3.0F) * multiplier); } // calculateFallDamage (no jump boost here)

    /**
     * Unlike vanilla, the killer gets no kill score or killedEntity callback, and no wither rose
     * can be placed.
     */
    public void m_6667_(DamageSource source) { // die
        if (ForgeHooks.onLivingDeath(this, source)) return;
        if (m_213877_() || f_20890_) return;
        f_20890_ = true;
        if (m_9236_() instanceof ServerLevel) dropAllDeathLoot(source);
    }

    /**
     * The looting level given to the drops event is always 0 here, and no doMobLoot game rule or
     * custom death loot step is applied, unlike vanilla.
     */
    protected void dropAllDeathLoot(DamageSource source) {
        captureDrops(new ArrayList<>());
        boolean recentlyHit = f_20889_ > 0;
        dropFromLootTable(source, recentlyHit);
        dropEquipment();
        dropExperience();
        Collection<ItemEntity> drops = captureDrops(null);
        if (!ForgeHooks.onLivingDrops(this, source, drops, 0, recentlyHit)) drops.forEach(e -> m_9236_().m_7967_(e));
    }

    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) { // the type's loot table, global loot modifiers applied
        LootTable.entityDrops(this, source, recentlyHit ? f_20888_ : null).forEach(this::m_19983_);
    }

    protected void dropEquipment() { }

    protected void dropExperience() {
        if (m_9236_().f_46443_ || !(isAlwaysExperienceDropper() || f_20889_ > 0)) return;
        int reward = ForgeHooks.getExperienceDrop(this, f_20888_, m_213860_());
        // No experience orbs here (nothing would move them): the reward goes straight to the player who earned it.
        if (reward > 0 && f_20888_ != null && f_20888_.m_6084_()) f_20888_.m_6756_(reward);
    }

    protected boolean isAlwaysExperienceDropper() { return false; }

    public int m_213860_() { return 0; } // getExperienceReward

    @Override
    public void m_6074_() { m_6469_(m_269291_().genericKill(), Float.MAX_VALUE); } // kill

    // ---- ticking ----
    @Override
    public void m_8119_() { // tick
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        updateEquipmentModifiers();
        if (f_19802_ > 0) f_19802_--;
        if (f_20916_ > 0) f_20916_--;
        if (f_20889_ > 0 && --f_20889_ == 0) f_20888_ = null;
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        // Expired effects are removed through removeEffect here, so no Forge expired event is
        // posted.
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            if (!instance.tick(this)) m_21195_(instance.m_19544_());
        }
        if (m_21224_()) tickDeath();
    }

    protected void tickDeath() {
        if (++f_20919_ >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED);
    }

    // ---- save / load ----
    @Override
    protected void m_7380_(CompoundTag tag) { // addAdditionalSaveData
        tag.m_128350_("Health", health);
        tag.m_128365_("Attributes", attributes.save());
        ListTag effects = new ListTag();
        for (MobEffectInstance e : activeEffects.values()) effects.add(e.save());
        tag.m_128365_("ActiveEffects", effects);
    }

    @Override
    protected void m_7378_(CompoundTag tag) { // readAdditionalSaveData
        if (tag.m_128425_("Attributes", 9)) attributes.load(tag.m_128437_("Attributes", 10));
        ListTag effects = tag.m_128437_("ActiveEffects", 10);
        for (int i = 0; i < effects.size(); i++) {
            // Loaded effects go through addEffect here, which applies their attribute modifiers;
            // vanilla puts them into the map directly.
            MobEffectInstance e = MobEffectInstance.load(effects.m_128728_(i));
            if (e != null) m_7292_(e);
        }
        if (tag.m_128425_("Health", 99)) m_21153_(tag.m_128457_("Health"));
    }
}
