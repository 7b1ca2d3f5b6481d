// Stand-in for Minecraft's TieredItem: an item made of a tool tier, damageable by the tier's uses.
package net.minecraft.world.item;

public class TieredItem extends Item {
    public TieredItem(Tier tier, Properties properties) {
        super(properties.durability(tier.getUses()));
    }
}
