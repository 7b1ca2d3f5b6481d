// Stand-in for Forge's BlockEvent: cancellable block break by a player and block placement by an entity.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    /**
     * Ignores all three arguments, whereas Forge's BlockEvent keeps them for getLevel, getPos and
     * getState.
     */
    public BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) { }

    @Cancelable
    public static class BreakEvent extends BlockEvent {
        private final Player player;

        public BreakEvent(LevelAccessor level, BlockPos pos, BlockState state, Player player) { super(level, pos, state); this.player = player; }

        public Player getPlayer() { return player; }
    }

    @Cancelable
    public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placed, Entity entity) { super(level, pos, placed); this.entity = entity; }

        public Entity getEntity() { return entity; }
    }
}
