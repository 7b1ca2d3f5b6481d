// Stand-in for Minecraft's AbstractTexture: a texture object with a lazily assigned id; no GPU, so filter flags are not kept.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.TextureUtil;
import java.io.IOException;
import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture {
    protected int id = -1;

    public void m_117960_(boolean blur, boolean mipmap) { // setFilter
    }

    public int m_117963_() { // getId
        if (id == -1) id = TextureUtil.generateTextureId();
        return id;
    }

    public abstract void m_6704_(ResourceManager manager) throws IOException; // load
}
