// Stand-in for Minecraft's DefaultPlayerSkin: Steve or Alex by the UUID's hash, as vanilla 1.20.1.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final ResourceLocation STEVE_SKIN_LOCATION = new ResourceLocation("textures/entity/steve.png");
    private static final ResourceLocation ALEX_SKIN_LOCATION = new ResourceLocation("textures/entity/alex.png");

    public static ResourceLocation m_118627_(UUID uuid) { // getDefaultSkin
        return (uuid.hashCode() & 1) == 1 ? ALEX_SKIN_LOCATION : STEVE_SKIN_LOCATION;
    }
}
