// Stand-in for Forge's CriticalHitEvent: decides whether a player's melee hit is critical (ALLOW/DENY/DEFAULT) and its multiplier.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.HasResult;

@HasResult
public class CriticalHitEvent extends PlayerEvent {
    private final boolean vanillaCritical;
    private final float damageModifier;

    /**
     * Drops target; Forge offers getTarget and setDamageModifier.
     */
    public CriticalHitEvent(Player player, Entity target, float damageModifier, boolean vanillaCritical) {
        super(player);
        this.damageModifier = damageModifier;
        this.vanillaCritical = vanillaCritical;
    }

    public float getDamageModifier() { return damageModifier; }

    public boolean isVanillaCritical() { return vanillaCritical; }
}
