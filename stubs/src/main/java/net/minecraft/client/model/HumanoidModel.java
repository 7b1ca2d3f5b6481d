// Stand-in for Minecraft's HumanoidModel: the biped model; its parts must be present in the baked root.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    static final String[] PARTS = {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"};

    public HumanoidModel(ModelPart root) {
        for (String name : PARTS) root.m_171324_(name);
    }

    /**
     * Both arguments are ignored here; Minecraft uses them to grow and offset the part boxes.
     */
    public static MeshDefinition createMesh(CubeDeformation deformation, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        for (String name : PARTS) root.addOrReplaceChild(name);
        return mesh;
    }
}
