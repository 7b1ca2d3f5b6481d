// Stand-in for Minecraft's EntityDimensions: width and height of an entity's box.
package net.minecraft.world.entity;

public class EntityDimensions {
    public final float width;
    public final float height;

    public EntityDimensions(float width, float height) { this.width = width; this.height = height; }

    public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height); } // scalable
}
