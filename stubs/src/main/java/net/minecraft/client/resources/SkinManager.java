// Stand-in for Minecraft's SkinManager: reads a profile's "textures" property and reports each texture's location; no download.
package net.minecraft.client.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.properties.Property;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    /** The profile's textures are announced to the callback; a profile without a textures property gives none. */
    public void m_118817_(GameProfile profile, SkinTextureCallback callback, boolean requireSecure) { // registerSkins
        Property textures = profile.getProperties().get("textures");
        // requireSecure only needs a signature to be present here; vanilla has authlib verify that
        // signature cryptographically.
        if (textures == null || requireSecure && textures.signature() == null) return;
        JsonObject json = JsonParser.parseString(new String(Base64.getDecoder().decode(textures.value()), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("textures");
        if (json == null) return;
        for (Map.Entry<String, com.google.gson.JsonElement> e : json.entrySet()) {
            MinecraftProfileTexture.Type type = MinecraftProfileTexture.Type.valueOf(e.getKey());
            MinecraftProfileTexture texture = new MinecraftProfileTexture(e.getValue().getAsJsonObject().get("url").getAsString());
            callback.onSkinTextureAvailable(type, registerTexture(texture, type), texture);
        }
    }

    /** Vanilla names a downloaded texture skins/<sha1 of its hash>; nothing is fetched here. */
    public ResourceLocation registerTexture(MinecraftProfileTexture texture, MinecraftProfileTexture.Type type) {
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(texture.getHash().getBytes(StandardCharsets.UTF_16LE));
            return new ResourceLocation("skins/" + HexFormat.of().formatHex(sha1));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @FunctionalInterface
    public interface SkinTextureCallback {
        void onSkinTextureAvailable(MinecraftProfileTexture.Type type, ResourceLocation location, MinecraftProfileTexture texture);
    }
}
