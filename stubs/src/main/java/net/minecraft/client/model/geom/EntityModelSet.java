// Stand-in for Minecraft's EntityModelSet: bakes model layers from the definitions loaded at resource reload.
package net.minecraft.client.model.geom;

import java.util.Map;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public class EntityModelSet implements ResourceManagerReloadListener {
    private Map<ModelLayerLocation, LayerDefinition> roots = Map.of();

    public ModelPart m_171103_(ModelLayerLocation location) { // bakeLayer
        LayerDefinition definition = roots.get(location);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + location);
        return definition.m_171564_();
    }

    @Override public void m_6213_(ResourceManager manager) { roots = Map.copyOf(LayerDefinitions.createRoots()); } // onResourceManagerReload
}
