// Stand-in for Minecraft's EntityRenderDispatcher: the renderers built at resource reload, plus the camera's view for distance and facing.
package net.minecraft.client.renderer.entity;

import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class EntityRenderDispatcher implements ResourceManagerReloadListener {
    private final Camera camera;
    private final EntityModelSet entityModels;
    private final ModelManager modelManager;
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();

    /**
     * The camera is fixed here; Minecraft's dispatcher takes it each frame in prepare.
     */
    public EntityRenderDispatcher(Camera camera, EntityModelSet entityModels, ModelManager modelManager) {
        this.camera = camera;
        this.entityModels = entityModels;
        this.modelManager = modelManager;
    }

    public Quaternionf m_253208_() { return camera.m_253121_(); } // cameraOrientation

    public double m_114471_(Entity entity) { // distanceToSqr
        Vec3 cam = camera.m_90583_();
        double dx = cam.f_82479_ - entity.m_20185_(), dy = cam.f_82480_ - entity.m_20186_(), dz = cam.f_82481_ - entity.m_20189_();
        return dx * dx + dy * dy + dz * dz;
    }

    /** The renderer for the entity's type, or null (players have none here). */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) { // getRenderer
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    @Override public void m_6213_(ResourceManager manager) { // onResourceManagerReload
        // No player renderers are built, unlike Minecraft, which also makes the default and slim
        // ones here.
        renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(entityModels, modelManager));
    }
}
