// Stand-in for Minecraft's ArmorMaterials: the vanilla armour materials with their 1.20.1 stats.
package net.minecraft.world.item;

/**
 * Unlike vanilla's materials, these carry no enchantment value, equip sound or repair ingredient.
 * Only name, durability, defence, toughness and knockback resistance are kept.
 */
public enum ArmorMaterials implements ArmorMaterial {
    LEATHER("leather", 5, new int[]{1, 2, 3, 1}, 0.0F, 0.0F),
    CHAIN("chainmail", 15, new int[]{1, 4, 5, 2}, 0.0F, 0.0F),
    IRON("iron", 15, new int[]{2, 5, 6, 2}, 0.0F, 0.0F),
    GOLD("gold", 7, new int[]{1, 3, 5, 2}, 0.0F, 0.0F),
    DIAMOND("diamond", 33, new int[]{3, 6, 8, 3}, 2.0F, 0.0F),
    TURTLE("turtle", 25, new int[]{2, 5, 6, 2}, 0.0F, 0.0F),
    NETHERITE("netherite", 37, new int[]{3, 6, 8, 3}, 3.0F, 0.1F);

    private static final int[] HEALTH_PER_TYPE = {13, 15, 16, 11}; // boots, leggings, chestplate, helmet
    private final String name;
    private final int durabilityMultiplier;
    private final int[] defense; // boots, leggings, chestplate, helmet
    private final float toughness;
    private final float knockbackResistance;

    ArmorMaterials(String name, int durabilityMultiplier, int[] defense, float toughness, float knockbackResistance) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.defense = defense;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
    }

    private static int index(ArmorItem.Type type) { return 3 - type.ordinal(); }

    @Override public int getDurabilityForType(ArmorItem.Type type) { return HEALTH_PER_TYPE[index(type)] * durabilityMultiplier; }

    @Override public int getDefenseForType(ArmorItem.Type type) { return defense[index(type)]; }

    @Override public String m_6082_() { return name; } // getName

    @Override public float getToughness() { return toughness; }

    @Override public float getKnockbackResistance() { return knockbackResistance; }
}
