// Stand-in for Minecraft's ArmorMaterial: an armour material's name and per-piece stats.
package net.minecraft.world.item;

public interface ArmorMaterial {
    int getDurabilityForType(ArmorItem.Type type);

    int getDefenseForType(ArmorItem.Type type);

    String m_6082_(); // getName

    float getToughness();

    float getKnockbackResistance();
}
