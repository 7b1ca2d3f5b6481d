// Stand-in for Minecraft's PartDefinition: a named node of a mesh (cubes are not kept); bakes into a ModelPart tree.
package net.minecraft.client.model.geom.builders;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;

public class PartDefinition {
    private final Map<String, PartDefinition> children = new HashMap<>();

    public PartDefinition addOrReplaceChild(String name) {
        PartDefinition child = new PartDefinition();
        children.put(name, child);
        return child;
    }

    public ModelPart bake() {
        Map<String, ModelPart> baked = new HashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake()));
        return new ModelPart(baked);
    }
}
