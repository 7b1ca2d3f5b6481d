// Stand-in for Minecraft's PlayerModel: the biped plus sleeves, pants, jacket, ear and cloak (wide or slim arms).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    private static final String[] PARTS = {"ear", "cloak", "left_sleeve", "right_sleeve", "left_pants", "right_pants", "jacket"};
    /** slim only narrows the arm cubes, which are not kept here. */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        for (String name : PARTS) root.m_171324_(name);
    }

    public static MeshDefinition m_170825_(CubeDeformation deformation, boolean slim) { // createMesh
        MeshDefinition mesh = HumanoidModel.createMesh(deformation, 0.0F);
        // The deformation is ignored here; Minecraft sizes every cube with it.
        for (String name : PARTS) mesh.getRoot().addOrReplaceChild(name);
        return mesh;
    }
}
