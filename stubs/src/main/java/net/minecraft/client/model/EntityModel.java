// Stand-in for Minecraft's EntityModel: base of entity models (no drawing here).
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
}
