// Stand-in for Minecraft's TextureManager: loads registered textures through the resource manager and keeps them by location.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextureManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(TextureManager.class);
    /** Stands for vanilla's missing-texture sprite: what a location holds when its texture failed to load. */
    public static final AbstractTexture MISSING = new AbstractTexture() {
        @Override public void m_6704_(ResourceManager manager) {}
    };
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final ResourceManager resourceManager;

    public TextureManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }

    public void m_118495_(ResourceLocation path, AbstractTexture texture) { // register
        try {
            texture.m_6704_(resourceManager);
        } catch (IOException e) {
            LOGGER.warn("Failed to load texture: {}", path, e);
            texture = MISSING;
        }
        byPath.put(path, texture);
    }

    /** The texture registered at that location (MISSING if it failed to load), or null if none was registered. */
}
