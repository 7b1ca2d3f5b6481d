package me.odin.horyzencore.ui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.MipmapGenerator;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Texture that loads a PNG and uploads it together with a generated mip chain
 * (up to 4 extra levels, none smaller than 4px), so it stays smooth when drawn
 * downscaled. {@link MipmapGenerator} is vanilla's own downsampler.
 */
@OnlyIn(Dist.CLIENT)
public final class MipmappedTexture extends AbstractTexture {

    /**
     * Shared across all calls and never cleared, so a location is registered at most once per
     * session.
     */
    private static final Set<ResourceLocation> REGISTERED = new HashSet<>();

    private final ResourceLocation location;

    private MipmappedTexture(ResourceLocation location) {
        this.location = location;
    }

    /**
     * Registers one mipmapped {@link AbstractTexture} per location, once, on first
     * call. Returns false (without registering) when the resource doesn't exist in
     * any loaded resource pack.
     */
    public static boolean ensure(ResourceLocation location) {
        // Registered locations return true without checking the resource again.
        if (REGISTERED.contains(location)) return true;
        Minecraft mc = Minecraft.m_91087_();
        // Absent resources are not remembered, so a later call re-checks the resource packs.
        if (mc.m_91098_().m_213713_(location).isEmpty()) return false;
        TextureManager manager = mc.m_91097_();
        manager.m_118495_(location, new MipmappedTexture(location));
        REGISTERED.add(location);
        return true;
    }

    @Override
    public void m_6704_(ResourceManager manager) throws IOException {
        Optional<Resource> resource = manager.m_213713_(location);
        if (resource.isEmpty()) throw new IOException("Missing texture " + location);

        NativeImage base;
        try (InputStream in = resource.get().m_215507_()) {
            base = NativeImage.m_85058_(in);
        }

        int w = base.m_84982_(), h = base.m_85084_();
        // Counts extra levels while the next one stays at least 4px on both sides, up to 4; a
        // 64x32 image gets 3 (32x16, 16x8, 8x4).
        int levels = 0;
        while (levels < 4 && (w >> (levels + 1)) >= 4 && (h >> (levels + 1)) >= 4) levels++;
        NativeImage[] chain = MipmapGenerator.m_246246_(new NativeImage[]{base}, levels);
        final int maxLevel = chain.length - 1;

        // GPU uploads must run on the render thread, so calls from a loader thread are deferred
        // there.
        if (!RenderSystem.isOnRenderThreadOrInit()) {
            RenderSystem.recordRenderCall(() -> upload(chain, maxLevel, w, h));
        } else {
            upload(chain, maxLevel, w, h);
        }
    }

    private void upload(NativeImage[] chain, int maxLevel, int w, int h) {
        // Allocates storage for every level up to maxLevel before any pixels are written.
        TextureUtil.prepareImage(this.m_117963_(), maxLevel, w, h);
        // Mipmapped sampling is turned on only when at least one extra level exists.
        this.m_117960_(false, maxLevel > 0);
        for (int level = 0; level <= maxLevel; level++) {
            // Each level is uploaded at its shifted size, matching the halving used when counting
            // levels.
            chain[level].m_85013_(level, 0, 0, 0, 0, w >> level, h >> level, true, true, maxLevel > 0, true);
        }
    }
}
