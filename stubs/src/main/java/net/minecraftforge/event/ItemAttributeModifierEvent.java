// Stand-in for Forge's ItemAttributeModifierEvent: lets listeners change the attribute modifiers a stack gives in a slot.
package net.minecraftforge.event;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final EquipmentSlot slotType;
    // Forge keeps a HashMultimap: per attribute, modifiers are unique (AttributeModifier equality is by id)
    private final Map<Attribute, Collection<AttributeModifier>> modifiers = new LinkedHashMap<>();

    public ItemAttributeModifierEvent(ItemStack stack, EquipmentSlot slotType, Map<Attribute, Collection<AttributeModifier>> modifiers) {
        this.stack = stack;
        this.slotType = slotType;
        modifiers.forEach((a, list) -> list.forEach(m -> addModifier(a, m)));
    }

    /** A read-only view; get() of an attribute without modifiers is an empty collection, as with a Multimap. */
    public Map<Attribute, Collection<AttributeModifier>> getModifiers() {
        return new AbstractMap<>() {
            @Override public Set<Entry<Attribute, Collection<AttributeModifier>>> entrySet() { return Collections.unmodifiableMap(modifiers).entrySet(); }

            @Override public Collection<AttributeModifier> get(Object key) {
                Collection<AttributeModifier> c = modifiers.get(key);
                return c == null ? List.of() : Collections.unmodifiableCollection(c);
            }
        };
    }

    /**
     * Attributes and the modifiers under each keep insertion order here, whereas Forge's
     * HashMultimap promises no order, so code tested against this stub must not rely on it.
     */
    public boolean addModifier(Attribute attribute, AttributeModifier modifier) {
        Collection<AttributeModifier> list = modifiers.computeIfAbsent(attribute, a -> new ArrayList<>());
        if (list.contains(modifier)) return false;
        return list.add(modifier);
    }

    public boolean removeModifier(Attribute attribute, AttributeModifier modifier) {
        Collection<AttributeModifier> list = modifiers.get(attribute);
        if (list == null || !list.remove(modifier)) return false;
        if (list.isEmpty()) modifiers.remove(attribute);
        return true;
    }

    public EquipmentSlot getSlotType() { return slotType; }

    public ItemStack getItemStack() { return stack; }
}
