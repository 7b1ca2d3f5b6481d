/*
 * Opens the book screen on the client, replacing the current screen and passing null to the
 * screen's constructor.
 */
package me.odin.horyzencore.book;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side entry point: opens {@link HoryzenBookScreen}.
 */
@OnlyIn(Dist.CLIENT)
public final class HoryzenBookClient {

    private HoryzenBookClient() {}

    public static void open() {
        Minecraft.m_91087_().m_91152_(new HoryzenBookScreen(null));
    }
}
