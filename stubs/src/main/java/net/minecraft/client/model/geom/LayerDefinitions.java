// Stand-in for Minecraft's LayerDefinitions (+ Forge's layer-definition hook): every known model layer, vanilla and mod-registered.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class LayerDefinitions {
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> modLayers = new LinkedHashMap<>();

    /** Forge's EntityRenderersEvent.RegisterLayerDefinitions ends here. */
    public static void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> supplier) {
        modLayers.put(location, supplier);
    }

    public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
        Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();
        // Only the two player armour layers are defined; Minecraft's createRoots adds every
        // vanilla layer.
        roots.put(ModelLayers.f_171164_, LayerDefinition.m_171565_(HumanoidModel.createMesh(new CubeDeformation(0.5F), 0.0F), 64, 32));
        roots.put(ModelLayers.f_171165_, LayerDefinition.m_171565_(HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F), 64, 32));
        modLayers.forEach((location, supplier) -> {
            if (roots.put(location, supplier.get()) != null) throw new IllegalArgumentException("Duplicate layer definition " + location);
        });
        return roots;
    }
}
