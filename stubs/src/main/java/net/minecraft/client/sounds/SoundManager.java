// Stand-in for Minecraft's SoundManager: no audio; each played sound is recorded as "[sound] <id>".
package net.minecraft.client.sounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void m_120367_(SoundInstance sound) { // play
        Minecraft.m_91087_().hostOutput("sound", sound.m_7904_().toString());
    }
}
