// Stand-in for Forge's MobSpawnEvent: events about a mob being spawned into a server level.
package net.minecraftforge.event.entity.living;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;

public abstract class MobSpawnEvent extends EntityEvent {
    private final ServerLevel level;
    private final double x, y, z;

    protected MobSpawnEvent(Mob mob, ServerLevel level, double x, double y, double z) {
        super(mob);
        this.level = level; this.x = x; this.y = y; this.z = z;
    }

    @Override public Mob getEntity() { return (Mob) super.getEntity(); }

    public ServerLevel getLevel() { return level; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    // Fired by the spawner before a mob is finalized and added; setSpawnCancelled(true) keeps it out of the level.
    @Cancelable
    public static class FinalizeSpawn extends MobSpawnEvent {
        private final MobSpawnType spawnType;
        private boolean spawnCancelled;

        /**
         * Forge also carries difficulty, spawn data and spawner; this stub keeps none.
         */
        public FinalizeSpawn(Mob mob, ServerLevel level, double x, double y, double z, MobSpawnType spawnType) {
            super(mob, level, x, y, z);
            this.spawnType = spawnType;
        }

        public MobSpawnType getSpawnType() { return spawnType; }

        public void setSpawnCancelled(boolean cancel) { this.spawnCancelled = cancel; }

        public boolean isSpawnCancelled() { return spawnCancelled; }
    }
}
