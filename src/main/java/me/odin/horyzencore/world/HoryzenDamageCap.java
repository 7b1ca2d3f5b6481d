/*
 * Caps each hit on a non-player entity with at least 150 max health at 5% of that health. It skips
 * damage of the type checked first and any hit whose entity is listed once in
 * BloodDamage.BYPASS_CAP.
 */
package me.odin.horyzencore.world;

import me.odin.horyzencore.combat.BloodDamage;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class HoryzenDamageCap {

    private static final double HP_THRESHOLD = 150.0D;
    private static final double CAP_PERCENT = 0.05D;

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();

        if (event.getSource().m_276093_(DamageTypes.f_286979_)) return;

        if (entity instanceof Player) return;

        double maxHp = entity.m_21233_();
        if (maxHp < HP_THRESHOLD) return;

        // remove consumes the bypass entry, so each entry lets exactly one hit through uncapped.
        // The check comes after the other filters, so entries for hits skipped earlier stay in the
        // set.
        if (BloodDamage.BYPASS_CAP.remove(entity.m_20148_())) return;

        // For example, a max health of 400 gives a cap of 20, so a 35 hit becomes 20 and a 12 hit
        // stays 12.
        float cap = (float)(maxHp * CAP_PERCENT);
        if (event.getAmount() > cap) {
            event.setAmount(cap);
        }
    }
}
