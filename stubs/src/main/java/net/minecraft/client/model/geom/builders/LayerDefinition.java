// Stand-in for Minecraft's LayerDefinition: a mesh with its texture size; baking gives the ModelPart tree.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public class LayerDefinition {
    private final MeshDefinition mesh;

    private LayerDefinition(MeshDefinition mesh, int textureWidth, int textureHeight) {
        if (textureWidth <= 0 || textureHeight <= 0) throw new IllegalArgumentException("Bad texture size");
        // The texture size is dropped; Minecraft keeps it for cube UVs.
        this.mesh = mesh;
    }

    public static LayerDefinition m_171565_(MeshDefinition mesh, int textureWidth, int textureHeight) { // create
        return new LayerDefinition(mesh, textureWidth, textureHeight);
    }

    public ModelPart m_171564_() { return mesh.getRoot().bake(); } // bakeRoot
}
