// Stand-in for Minecraft's CubeDeformation: how much a model's cubes are grown (armour layers are inflated); cubes are not kept, so neither is the amount.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    public static final CubeDeformation f_171458_ = new CubeDeformation(0.0F); // NONE

    public CubeDeformation(float grow) {}
}
