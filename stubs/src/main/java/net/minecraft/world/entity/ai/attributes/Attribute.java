// Stand-in for Minecraft's Attribute: a named numeric stat with a default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;
    private final String descriptionId;

    protected Attribute(String descriptionId, double defaultValue) { this.defaultValue = defaultValue; this.descriptionId = descriptionId; }

    public double m_22082_() { return defaultValue; } // getDefaultValue

    public String m_22087_() { return descriptionId; } // getDescriptionId

    public double sanitizeValue(double value) { return value; }

    @Override public String toString() { return descriptionId; }
}
