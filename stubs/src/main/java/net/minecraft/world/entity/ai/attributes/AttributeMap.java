// Stand-in for Minecraft's AttributeMap: the entity's attribute instances, made from its type's supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * No record of changed attributes is kept for syncing to clients, which vanilla's map does.
 */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    public AttributeInstance getInstance(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, supplier::createInstance);
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance instance : attributes.values()) {
            ResourceLocation id = ForgeRegistries.ATTRIBUTES.getKey(instance.getAttribute());
            if (id == null) continue;
            CompoundTag tag = instance.save();
            tag.m_128359_("Name", id.toString());
            list.add(tag);
        }
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
            Attribute attribute = id == null ? null : ForgeRegistries.ATTRIBUTES.getValue(id);
            AttributeInstance instance = attribute == null ? null : getInstance(attribute);
            if (instance != null) instance.load(tag);
        }
    }
}
