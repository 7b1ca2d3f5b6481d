// Stand-in for Forge's LivingExperienceDropEvent: the experience a death gives, editable; cancelling gives none.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingExperienceDropEvent extends LivingEvent {
    private int droppedExperiencePoints;

    /**
     * Ignores the attacking player, which Forge's event keeps along with the original amount.
     */
    public LivingExperienceDropEvent(LivingEntity entity, Player attackingPlayer, int originalExperience) {
        super(entity);
        this.droppedExperiencePoints = originalExperience;
    }

    public int getDroppedExperience() { return droppedExperiencePoints; }

    public void setDroppedExperience(int droppedExperience) { this.droppedExperiencePoints = droppedExperience; }
}
