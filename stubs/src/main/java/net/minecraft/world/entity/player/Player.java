// Stand-in for Minecraft's Player: inventory and menus, abilities, experience, game profile, item drops, melee attack.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.entity.player.CriticalHitEvent;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu f_36095_; // inventoryMenu
    public AbstractContainerMenu f_36096_; // containerMenu
    protected final Abilities abilities = new Abilities();
    public int f_36078_; // experienceLevel
    public int f_36079_; // totalExperience
    public float f_36080_; // experienceProgress
    private final GameProfile gameProfile;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        m_20084_(profile.getId());
        this.gameProfile = profile;
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder m_36340_() { // createAttributes
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1).m_22266_(Attributes.f_22283_)
                .m_22266_(Attributes.f_22286_);
    }

    public GameProfile m_36316_() { return gameProfile; } // getGameProfile
    public Inventory m_150109_() { return inventory; } // getInventory
    public Abilities m_150110_() { return abilities; } // getAbilities
    /**
     * Always false here, while in vanilla each player subclass reads its game mode.
     */
    public boolean m_7500_() { return false; } // isCreative
    @Override public boolean m_5833_() { return false; } // isSpectator
    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); } // getName
    public void m_5661_(Component message, boolean actionBar) { } // displayClientMessage
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) { } // playNotifySound

    // ---- equipment lives in the inventory ----
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) { // getItemBySlot
        if (slot == EquipmentSlot.MAINHAND) return inventory.m_36056_();
        if (slot == EquipmentSlot.OFFHAND) return inventory.f_35976_.get(0);
        return inventory.f_35975_.get(slot.m_20749_());
    }

    /**
     * Unlike vanilla, storing a stack does not check it and fires no equip sound or event.
     */
    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { // setItemSlot
        if (slot == EquipmentSlot.MAINHAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.f_35976_.set(0, stack);
        else inventory.f_35975_.set(slot.m_20749_(), stack);
    }

    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); } // addItem

    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) { // drop
        ItemEntity item = m_7197_(stack, false, includeThrowerName);
        if (item != null && !m_9236_().f_46443_) m_9236_().m_7967_(item);
        return item;
    }

    /**
     * Unlike vanilla, dropAround and includeThrowerName are ignored, so the item gets no throw
     * motion and no thrower.
     */
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrowerName) { // drop
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        return item;
    }

    // ---- menus ----
    public void m_6915_() { // closeContainer
        if (f_36096_ != f_36095_) f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }

    // ---- experience ----
    public void m_6756_(int points) { // giveExperiencePoints
        // Unlike vanilla, the score is not raised and no Forge experience event is posted.
        f_36080_ += (float) points / m_36323_();
        f_36079_ = Math.max(0, Math.min(Integer.MAX_VALUE, f_36079_ + points));
        while (f_36080_ < 0.0F) {
            float f = f_36080_ * m_36323_();
            if (f_36078_ > 0) { m_6749_(-1); f_36080_ = 1.0F + f / m_36323_(); }
            else { m_6749_(-1); f_36080_ = 0.0F; }
        }
        while (f_36080_ >= 1.0F) {
            f_36080_ = (f_36080_ - 1.0F) * m_36323_();
            m_6749_(1);
            f_36080_ /= m_36323_();
        }
    }

    public void m_6749_(int levels) { // giveExperienceLevels
        f_36078_ += levels;
        if (f_36078_ < 0) { f_36078_ = 0; f_36080_ = 0.0F; f_36079_ = 0; }
    }

    public int m_36323_() { // getXpNeededForNextLevel
        return f_36078_ >= 30 ? 112 + (f_36078_ - 30) * 9 : f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2;
    }

    /**
     * Unlike vanilla, the keepInventory game rule is not consulted.
     */
    @Override public int m_213860_() { return m_5833_() ? 0 : Math.min(f_36078_ * 7, 100); } // getExperienceReward
    @Override protected boolean isAlwaysExperienceDropper() { return true; }

    @Override
    protected void dropEquipment() { // the whole inventory drops, as vanilla without keepInventory
        // Vanishing-cursed items drop here too, while vanilla destroys them before dropping the
        // rest.
        for (NonNullList<ItemStack> list : java.util.List.of(inventory.f_35974_, inventory.f_35975_, inventory.f_35976_)) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).m_41619_()) m_19983_(list.get(i));
                list.set(i, ItemStack.f_41583_);
            }
        }
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { // causeFallDamage: no damage for players who may fly
        return !abilities.mayfly && super.m_142535_(distance, multiplier, source);
    }

    @Override protected void tickDeath() { f_20919_++; } // a dead player stays until PlayerList.respawn replaces it

    // ---- melee (vanilla attack with Forge's CriticalHitEvent; full attack strength, no knockback or sweep) ----
    public void m_5706_(Entity target) { // attack
        if (target.m_213877_() || target == this) return;
        float damage = (float) m_21133_(Attributes.f_22281_);
        if (damage <= 0.0F) return;
        // Vanilla also needs a living target and a player who is not climbing, in water, blind,
        // riding or sprinting; here falling while off the ground is enough.
        boolean vanillaCritical = fallDistance > 0.0F && !onGround;
        CriticalHitEvent crit = ForgeHooks.getCriticalHit(this, target, vanillaCritical, vanillaCritical ? 1.5F : 1.0F);
        if (crit != null) damage *= crit.getDamageModifier();
        target.m_6469_(m_269291_().playerAttack(this), damage);
    }

    @Override
    public void m_8119_() { // tick
        super.m_8119_();
        // Unlike vanilla, nothing else ticks here, such as food, item cooldowns or inventory
        // items.
        if (!m_9236_().f_46443_ && f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) m_6915_();
    }

    // ---- save / load ----
    @Override
    protected void m_7380_(CompoundTag tag) { // addAdditionalSaveData
        // Unlike vanilla, food, score, ender chest, sleep timer and experience seed are not saved.
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.m_36026_(new net.minecraft.nbt.ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        tag.m_128350_("XpP", f_36080_);
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128405_("XpTotal", f_36079_);
        abilities.m_35945_(tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag) { // readAdditionalSaveData
        super.m_7378_(tag);
        inventory.m_36035_(tag.m_128437_("Inventory", 10));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        f_36080_ = tag.m_128457_("XpP");
        f_36078_ = tag.m_128451_("XpLevel");
        f_36079_ = tag.m_128451_("XpTotal");
        abilities.m_35950_(tag);
    }
}
