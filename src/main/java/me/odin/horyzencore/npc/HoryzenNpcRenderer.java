/*
 * Renders the NPC with a player model and an armor layer, choosing its texture on every call. NPCs
 * without a skin owner use their own texture path. Those with one use a cached skin, or a default
 * player skin while a background load runs. SKIN_CACHE and PENDING are static and keyed by owner
 * UUID, so one load serves every NPC sharing that owner, and a failed load is retried no sooner
 * than 30 seconds later.
 */
package me.odin.horyzencore.npc;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class HoryzenNpcRenderer extends LivingEntityRenderer<HoryzenNpcEntity, HoryzenNpcModel> {

    /**
     * Written only from the skin registration callback and never cleared, so a UUID that loaded
     * once keeps its skin.
     */
    private static final Map<UUID, ResourceLocation> SKIN_CACHE = new ConcurrentHashMap<>();
    /**
     * Time of the last load attempt per UUID; an entry means a load is in flight or recently
     * failed.
     */
    private static final Map<UUID, Long> PENDING = new ConcurrentHashMap<>();
    private static final long RETRY_DELAY_MS = 30_000L;

    public HoryzenNpcRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new HoryzenNpcModel(
                ctx.m_174023_(NpcRegistryClient.NPC_LAYER),
                false
        ), 0.5F);

        this.m_115326_(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171165_)),
                ctx.m_266367_()
        ));
    }

    @Override
    public ResourceLocation m_5478_(HoryzenNpcEntity entity) {
        UUID ownerUUID = entity.getSkinOwnerUUID();

        if (ownerUUID == null) {
            return new ResourceLocation("horyzencore", entity.getTexturePath());
        }

        ResourceLocation cached = SKIN_CACHE.get(ownerUUID);
        if (cached != null) return cached;

        // Example: an attempt starts at t = 0 and fails. Calls at t = 10 s still find the entry
        // and get the default skin. At t = 31 s the entry is older than 30 s, so it is dropped and
        // a new load starts.
        Long pendingSince = PENDING.get(ownerUUID);
        if (pendingSince != null) {
            if (System.currentTimeMillis() - pendingSince < RETRY_DELAY_MS) {
                return DefaultPlayerSkin.m_118627_(ownerUUID);
            }
            PENDING.remove(ownerUUID);
        }

        // Marking the UUID pending before starting the thread stops later calls from starting more
        // threads for the same owner.
        PENDING.put(ownerUUID, System.currentTimeMillis());
        loadSkinAsync(ownerUUID);
        return DefaultPlayerSkin.m_118627_(ownerUUID);
    }

    // On failure the pending entry is kept so the next attempt waits for the retry delay.
    private void loadSkinAsync(UUID uuid) {
        Thread thread = new Thread(() -> {
            try {
                System.out.println("[Horyzencore] Lade Skin für UUID: " + uuid);

                GameProfile profile = new GameProfile(uuid, "");
                // The profile lookup runs on this background thread, so the render call that
                // started it is not blocked.
                GameProfile filledProfile = Minecraft.m_91087_().m_91108_()
                        .fillProfileProperties(profile, false);

                if (filledProfile.getProperties().isEmpty()) {
                    System.err.println("[Horyzencore] Keine Properties für UUID: " + uuid);
                    return;
                }

                if (!filledProfile.getProperties().containsKey("textures")) {
                    System.err.println("[Horyzencore] Keine Textures-Property für UUID: " + uuid);
                    return;
                }

                System.out.println("[Horyzencore] Properties gefunden, registriere Skin...");

                // Texture registration is handed to the Minecraft executor. The callback caches
                // only the SKIN type and clears the pending mark, so later calls return the cached
                // location.
                Minecraft.m_91087_().execute(() -> {
                    Minecraft.m_91087_().m_91109_().m_118817_(filledProfile,
                            (type, location, texture) -> {
                                if (type == MinecraftProfileTexture.Type.SKIN) {
                                    SKIN_CACHE.put(uuid, location);
                                    PENDING.remove(uuid);
                                    System.out.println("[Horyzencore] Skin erfolgreich geladen: " + uuid + " -> " + location);
                                }
                            }, true);
                });

            } catch (Exception e) {
                System.err.println("[Horyzencore] Fehler beim Skin-Laden für " + uuid + ": " + e.getMessage());
                e.printStackTrace();
            }
        });
        // A daemon thread does not keep the JVM alive at exit; each attempt gets its own thread
        // named after the UUID.
        thread.setDaemon(true);
        thread.setName("horyzencore-skin-loader-" + uuid);
        thread.start();
    }
}
