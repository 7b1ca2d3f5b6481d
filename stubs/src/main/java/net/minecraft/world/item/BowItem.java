// Stand-in for Minecraft's BowItem: the vanilla bow; the host has no release, so a right-click shoots at once at full power (an arrow from the inventory unless creative).
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) { super(properties); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { // use (vanilla: starts drawing; releaseUsing shoots)
        ItemStack bow = player.m_21120_(hand);
        boolean creative = player.m_150110_().f_35937_; // instabuild
        ItemStack ammo = projectile(player);
        if (ammo.m_41619_() && !creative) return new InteractionResultHolder<>(InteractionResult.FAIL, bow);
        if (!level.f_46443_) {
            Arrow arrow = new Arrow(level, player); // base damage 2
            Vec3 look = player.m_20154_(); // full power: look × 3 (vanilla shootFromRotation, without its random spread)
            arrow.m_20256_(new Vec3(look.f_82479_ * 3.0, look.f_82480_ * 3.0, look.f_82481_ * 3.0));
            level.m_7967_(arrow);
        }
        // Vanilla also costs the bow one durability and makes a full-power arrow critical; this
        // stub does neither.
        if (!creative) ammo.m_41774_(1);
        return InteractionResultHolder.m_19092_(bow, level.f_46443_);
    }

    /** Player.getProjectile: an arrow in the off hand, else the first in the inventory; empty if none. */
    private static ItemStack projectile(Player player) {
        if (player.m_21206_().m_150930_(Items.ARROW)) return player.m_21206_();
        for (ItemStack stack : player.m_150109_().f_35974_) if (stack.m_150930_(Items.ARROW)) return stack;
        return ItemStack.f_41583_;
    }
}
