// Stand-in for Minecraft's Item: an item kind with its properties, use, tooltip and default attribute modifiers.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.Nullable;

public class Item implements ItemLike {
    protected static final UUID BASE_ATTACK_DAMAGE_UUID = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    protected static final UUID BASE_ATTACK_SPEED_UUID = UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");
    private final Rarity rarity;
    private final int maxStackSize;
    private final int maxDamage;
    private String descriptionId;

    public Item(Properties properties) {
        this.rarity = properties.rarity;
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
    }

    @Override public Item asItem() { return this; }

    public int m_41459_() { return maxStackSize; } // getMaxStackSize

    public int getMaxDamage() { return maxDamage; }

    public boolean canBeDepleted() { return maxDamage > 0; }

    /**
     * Vanilla starts eating when the item is edible. Properties here carry no food, so every item
     * that does not override this passes.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { // use
        return InteractionResultHolder.pass(player.m_21120_(hand));
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {} // appendHoverText

    public boolean m_5812_(ItemStack stack) { return stack.isEnchanted(); } // isFoil

    public Rarity getRarity(ItemStack stack) {
        if (!stack.isEnchanted()) return rarity;
        return switch (rarity) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE -> Rarity.EPIC;
            default -> rarity;
        };
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
            // Vanilla gives an unregistered item "item.unregistered_sadface" and caches it. This
            // stub returns "item.unregistered" and repeats the registry lookup on each call.
            if (id == null) return "item.unregistered";
            descriptionId = "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }

    public Component m_41466_() { return Component.m_237115_(getDescriptionId()); } // getDescription

    public Component getName(ItemStack stack) { return Component.m_237115_(getDescriptionId(stack)); }

    public Map<Attribute, Collection<AttributeModifier>> getDefaultAttributeModifiers(EquipmentSlot slot) { return new LinkedHashMap<>(); }

    /** The vanilla weapon modifiers: in the main hand, attack damage and attack speed ("Weapon modifier", base UUIDs). */
    protected static Map<Attribute, Collection<AttributeModifier>> weaponModifiers(EquipmentSlot slot, double damage, double speed) {
        Map<Attribute, Collection<AttributeModifier>> map = new LinkedHashMap<>();
        if (slot == EquipmentSlot.MAINHAND) {
            map.put(Attributes.f_22281_, new ArrayList<>(List.of(new AttributeModifier(BASE_ATTACK_DAMAGE_UUID, "Weapon modifier", damage, AttributeModifier.Operation.ADDITION))));
            map.put(Attributes.f_22283_, new ArrayList<>(List.of(new AttributeModifier(BASE_ATTACK_SPEED_UUID, "Weapon modifier", speed, AttributeModifier.Operation.ADDITION))));
        }
        return map;
    }

    public Map<Attribute, Collection<AttributeModifier>> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) { // Forge IForgeItem
        return getDefaultAttributeModifiers(slot);
    }

    @Override public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? getClass().getSimpleName() : id.m_135815_();
    }

    /**
     * Only stack size, durability and rarity are kept. Vanilla's food, fire resistance and
     * crafting remainder settings are absent.
     */
    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;

        public Properties m_41487_(int size) { // stacksTo
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            this.maxStackSize = size;
            return this;
        }

        public Properties durability(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties m_41497_(Rarity rarity) { this.rarity = rarity; return this; } // rarity
    }
}
