// Stand-in for Forge's RenderNameTagEvent: fired for each entity Minecraft.renderLevel draws; ALLOW/DENY force or stop the default tag.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.HasResult;

@HasResult
public class RenderNameTagEvent extends Event {
    private final Entity entity;
    /**
     * The text is fixed here, whereas Forge's event lets listeners replace it with setContent and
     * keeps getOriginalContent.
     */
    private final Component content;
    private final PoseStack poseStack;
    private final MultiBufferSource buffers;
    private final int packedLight;

    public RenderNameTagEvent(Entity entity, Component content, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        this.entity = entity;
        this.content = content;
        this.poseStack = poseStack;
        this.buffers = buffers;
        this.packedLight = packedLight;
    }

    public Entity getEntity() { return entity; }

    public Component getContent() { return content; }

    public PoseStack getPoseStack() { return poseStack; }

    public MultiBufferSource getMultiBufferSource() { return buffers; }

    public int getPackedLight() { return packedLight; }
}
