// Stand-in for Minecraft's TextureManager: loads registered textures through the resource manager (a failed load is logged; nothing is kept, as nothing is drawn).
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextureManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(TextureManager.class);
    private final ResourceManager resourceManager;

    public TextureManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }

    public void m_118495_(ResourceLocation path, AbstractTexture texture) { // register
        try {
            texture.m_6704_(resourceManager);
        } catch (IOException e) {
            LOGGER.warn("Failed to load texture: {}", path, e);
        }
    }
}
