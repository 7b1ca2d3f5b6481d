// Stand-in for Minecraft's Abilities: a player's game-mode powers (creative building, invulnerability, flight).
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean f_35937_; // instabuild
    public boolean mayBuild = true;

    /**
     * Unlike vanilla, no flySpeed or walkSpeed entry is written, as this stub keeps no speeds.
     */
    public void m_35945_(CompoundTag tag) { // addSaveData
        CompoundTag a = new CompoundTag();
        a.m_128379_("invulnerable", invulnerable);
        a.m_128379_("flying", flying);
        a.m_128379_("mayfly", mayfly);
        a.m_128379_("instabuild", f_35937_);
        a.m_128379_("mayBuild", mayBuild);
        tag.m_128365_("abilities", a);
    }

    public void m_35950_(CompoundTag tag) { // loadSaveData
        if (!tag.m_128425_("abilities", 10)) return;
        CompoundTag a = tag.m_128469_("abilities");
        invulnerable = a.m_128471_("invulnerable");
        flying = a.m_128471_("flying");
        mayfly = a.m_128471_("mayfly");
        f_35937_ = a.m_128471_("instabuild");
        if (a.m_128441_("mayBuild")) mayBuild = a.m_128471_("mayBuild");
    }
}
