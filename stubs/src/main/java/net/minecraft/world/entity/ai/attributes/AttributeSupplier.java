// Stand-in for Minecraft's AttributeSupplier: the attributes (with base values) an entity type starts with.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The builder stays usable after build and later adds reach only later builds, while vanilla's
 * builder throws once built.
 */
public class AttributeSupplier {
    private final Map<Attribute, Double> instances;

    AttributeSupplier(Map<Attribute, Double> instances) { this.instances = Map.copyOf(instances); }

    public AttributeInstance createInstance(Attribute attribute) {
        Double base = instances.get(attribute);
        if (base == null) return null;
        AttributeInstance instance = new AttributeInstance(attribute);
        instance.m_22100_(base);
        return instance;
    }

    public static Builder m_22244_() { return new Builder(); } // builder

    public static class Builder {
        private final Map<Attribute, Double> builder = new LinkedHashMap<>();

        public Builder m_22266_(Attribute attribute) { builder.put(attribute, attribute.m_22082_()); return this; } // add

        public Builder m_22268_(Attribute attribute, double value) { builder.put(attribute, value); return this; } // add

        public AttributeSupplier m_22265_() { return new AttributeSupplier(builder); } // build
    }
}
