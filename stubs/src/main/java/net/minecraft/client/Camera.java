// Stand-in for Minecraft's Camera: placed at the local player's eyes, facing where the player looks.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();

    /** Moves the camera to the entity's eyes (first person), as GameRenderer does each frame. */
    public void setup(Entity entity) {
        // Current position only; vanilla interpolates it by partial tick.
        position = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20192_(), entity.m_20189_());
        rotation.rotationYXZ((float) Math.toRadians(-entity.m_146908_()), (float) Math.toRadians(entity.m_146909_()), 0f);
    }

    public Vec3 m_90583_() { return position; } // getPosition

    public Quaternionf m_253121_() { return rotation; } // rotation
}
