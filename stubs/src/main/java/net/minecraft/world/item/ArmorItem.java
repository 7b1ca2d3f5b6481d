// Stand-in for Minecraft's ArmorItem: armour of a material for one slot, with armour/toughness/knockback modifiers there.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

public class ArmorItem extends Item implements Equipable {
    private static final UUID[] MODIFIER_UUIDS = { // helmet, chestplate, leggings, boots
            UUID.fromString("2AD3F246-FEE1-4E67-B886-69FD380BB150"), UUID.fromString("9F3D476D-C118-4544-8365-64846904B48E"),
            UUID.fromString("D8499B04-0E66-4726-AB29-64469D734E0D"), UUID.fromString("845DB27C-C624-495F-8C9F-6020A9A58B6B")};
    private final ArmorMaterial material;
    private final Type type;

    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(properties.durability(material.getDurabilityForType(type)));
        this.material = material;
        this.type = type;
    }

    public ArmorMaterial m_40401_() { return material; } // getMaterial

    @Override public EquipmentSlot m_40402_() { return type.slot; } // getEquipmentSlot

    /**
     * Vanilla builds these modifiers once in the constructor as a Guava Multimap. This stub builds
     * a fresh map on every call.
     */
    @Override public Map<Attribute, Collection<AttributeModifier>> getDefaultAttributeModifiers(EquipmentSlot slot) {
        Map<Attribute, Collection<AttributeModifier>> map = new LinkedHashMap<>();
        if (slot != type.slot) return map;
        UUID id = MODIFIER_UUIDS[type.ordinal()];
        map.put(Attributes.f_22284_, new ArrayList<>(List.of(new AttributeModifier(id, "Armor modifier", material.getDefenseForType(type), AttributeModifier.Operation.ADDITION))));
        // Vanilla adds an armour toughness modifier to every piece, even when it is 0. Here it is
        // added only when it is above 0 and the attribute is registered, so iron pieces carry an
        // armour modifier alone.
        addIfRegistered(map, "generic.armor_toughness", id, "Armor toughness", material.getToughness());
        addIfRegistered(map, "generic.knockback_resistance", id, "Armor knockback resistance", material.getKnockbackResistance());
        return map;
    }

    private static void addIfRegistered(Map<Attribute, Collection<AttributeModifier>> map, String attr, UUID id, String name, float amount) {
        Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(attr));
        if (attribute != null && amount > 0) map.put(attribute, new ArrayList<>(List.of(new AttributeModifier(id, name, amount, AttributeModifier.Operation.ADDITION))));
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, "helmet"), CHESTPLATE(EquipmentSlot.CHEST, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, "leggings"), BOOTS(EquipmentSlot.FEET, "boots");

        private final EquipmentSlot slot;
        private final String name;

        Type(EquipmentSlot slot, String name) { this.slot = slot; this.name = name; }

        public String getName() { return name; }
    }
}
