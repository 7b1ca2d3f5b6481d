// Stand-in for Minecraft's BowItem: the vanilla bow (a projectile weapon; no shooting here).
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) { super(properties); }
}
