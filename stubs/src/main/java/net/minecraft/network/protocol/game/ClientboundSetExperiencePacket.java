// Stand-in for Minecraft's ClientboundSetExperiencePacket: tells the client its experience bar, total and level.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Has no buffer read, write or handle method, unlike Minecraft's packet.
 */
public class ClientboundSetExperiencePacket implements Packet<Object> {
    private final float experienceProgress;
    private final int totalExperience;
    private final int experienceLevel;

    public ClientboundSetExperiencePacket(float experienceProgress, int totalExperience, int experienceLevel) {
        this.experienceProgress = experienceProgress; this.totalExperience = totalExperience; this.experienceLevel = experienceLevel;
    }

    public float getExperienceProgress() { return experienceProgress; }
    public int getTotalExperience() { return totalExperience; }
    public int getExperienceLevel() { return experienceLevel; }
}
