// Stand-in for Forge's LivingFallEvent: a living entity lands after a fall; cancelling spares it the damage (nothing falls here: no physics).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingFallEvent extends LivingEvent {
    public LivingFallEvent(LivingEntity entity) { super(entity); }
}
