// Stand-in for Minecraft's ModelManager: holds no baked models (nothing is drawn); passed to armour layers.
package net.minecraft.client.resources.model;

public class ModelManager {
}
