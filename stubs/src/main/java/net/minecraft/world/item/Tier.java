// Stand-in for Minecraft's Tier: a tool material (durability and attack bonus).
package net.minecraft.world.item;

public interface Tier {
    int getUses();

    float getAttackDamageBonus();
}
