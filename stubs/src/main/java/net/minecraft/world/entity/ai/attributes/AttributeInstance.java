// Stand-in for Minecraft's AttributeInstance: base value plus modifiers by UUID, computed as vanilla does.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * getValue recomputes on every call, while vanilla caches the result until the base or a modifier
 * changes.
 */
public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new HashSet<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute) { this.attribute = attribute; this.baseValue = attribute.m_22082_(); }

    public Attribute getAttribute() { return attribute; }

    public double getBaseValue() { return baseValue; }

    public void m_22100_(double value) { baseValue = value; } // setBaseValue

    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); } // getModifier

    private void addModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }

    public void m_22118_(AttributeModifier modifier) { addModifier(modifier); } // addTransientModifier

    public void m_22125_(AttributeModifier modifier) { addModifier(modifier); permanent.add(modifier.m_22209_()); } // addPermanentModifier

    public void m_22120_(UUID id) { modifiers.remove(id); permanent.remove(id); } // removeModifier

    public double m_22135_() { // getValue
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) base += m.m_22218_();
        double value = base;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * m.m_22218_();
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.m_22218_();
        return attribute.sanitizeValue(value);
    }

    // Saves the base value and the permanent modifiers, as vanilla.
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("Base", baseValue);
        ListTag list = new ListTag();
        for (UUID id : permanent) {
            AttributeModifier m = modifiers.get(id);
            CompoundTag mt = new CompoundTag();
            mt.m_128359_("Name", m.m_22214_());
            mt.m_128347_("Amount", m.m_22218_());
            mt.m_128405_("Operation", m.m_22217_().ordinal());
            mt.m_128362_("UUID", id);
            list.add(mt);
        }
        tag.m_128365_("Modifiers", list);
        return tag;
    }

    /**
     * A stored Operation index outside the enum throws here, where vanilla's modifier loading
     * skips that entry.
     */
    public void load(CompoundTag tag) {
        baseValue = tag.m_128459_("Base");
        ListTag list = tag.m_128437_("Modifiers", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag mt = list.m_128728_(i);
            UUID id = mt.m_128342_("UUID");
            m_22120_(id);
            m_22125_(new AttributeModifier(id, mt.m_128461_("Name"), mt.m_128459_("Amount"),
                    AttributeModifier.Operation.values()[mt.m_128451_("Operation")]));
        }
    }
}
