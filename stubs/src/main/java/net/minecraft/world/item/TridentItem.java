// Stand-in for Minecraft's TridentItem: the trident as a melee weapon (8 attack damage, -2.9 speed; no throwing here).
package net.minecraft.world.item;

import java.util.Collection;
import java.util.Map;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class TridentItem extends Item {
    public TridentItem(Properties properties) { super(properties); }

    @Override public Map<Attribute, Collection<AttributeModifier>> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return weaponModifiers(slot, 8.0, -2.9F);
    }
}
