// Stand-in for Minecraft's AbstractTexture: a texture object with a lazily assigned id and filter flags; no GPU.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.TextureUtil;
import java.io.IOException;
import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture {
    protected int id = -1;
    protected boolean blur;
    protected boolean mipmap;

    public void m_117960_(boolean blur, boolean mipmap) { this.blur = blur; this.mipmap = mipmap; } // setFilter

    public int m_117963_() { // getId
        if (id == -1) id = TextureUtil.generateTextureId();
        return id;
    }

    public abstract void m_6704_(ResourceManager manager) throws IOException; // load
}
