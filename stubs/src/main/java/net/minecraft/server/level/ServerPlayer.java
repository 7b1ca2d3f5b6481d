// Stand-in for Minecraft's ServerPlayer: the server side of the player: connection, game mode, messages to the host, dimension travel.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_; // server
    public ServerGamePacketListenerImpl f_8906_; // connection
    public final ServerPlayerGameMode f_8941_; // gameMode
    private int lastSentExp = -99999999;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0F, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        new ServerGamePacketListenerImpl(server, new Connection(this), this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); } // serverLevel
    @Override protected int m_8088_() { return f_8924_.getProfilePermissions(m_36316_()); } // getPermissionLevel
    public ServerStatsCounter m_8951_() { return f_8924_.m_6846_().statsFor(m_20148_()); } // getStats
    @Override public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; } // isSpectator
    @Override public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; } // isCreative

    public boolean m_143403_(GameType type) { // setGameMode
        return f_8941_.m_143473_(type);
    }

    // ---- what the player sees ----
    private boolean isClientPlayer() {
        Minecraft mc = Minecraft.m_91087_();
        return mc != null && (mc.f_91074_ == null || mc.f_91074_.m_20148_().equals(m_20148_()));
    }

    /**
     * Unlike vanilla, which sends the message over this player's connection, this stub writes its
     * text to the host's output, and only when a client exists and has no player or this player's
     * UUID.
     */
    @Override
    public void m_213846_(Component message) { if (isClientPlayer()) Minecraft.m_91087_().hostOutput("chat", message.getString()); } // sendSystemMessage

    @Override
    public void m_5661_(Component message, boolean actionBar) { // displayClientMessage
        if (isClientPlayer()) Minecraft.m_91087_().hostOutput(actionBar ? "actionbar" : "chat", message.getString());
    }

    /**
     * Unlike vanilla, which sends a sound packet, this stub writes only the sound's location to
     * the host's output, so source, volume and pitch are ignored.
     */
    @Override
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) { // playNotifySound
        if (isClientPlayer()) Minecraft.m_91087_().hostOutput("sound", sound.getLocation().toString());
    }

    // ---- menus ----
    public OptionalInt m_5893_(MenuProvider provider) { // openMenu: the server menu and, as vanilla's open-screen packet does, the client's (NetworkHooks does both)
        if (provider == null) return OptionalInt.empty();
        net.minecraftforge.network.NetworkHooks.openScreen(this, provider);
        return f_36096_ == f_36095_ ? OptionalInt.empty() : OptionalInt.of(f_36096_.f_38840_);
    }

    // ---- dimension travel ----
    public void m_8999_(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) { // teleportTo
        if (newLevel == m_9236_()) {
            m_7678_(x, y, z, yRot, xRot);
            return;
        }
        if (!ForgeHooks.onTravelToDimension(this, newLevel.m_46472_())) return;
        ServerLevel old = m_284548_();
        old.removeEntity(this);
        m_146912_();
        m_7678_(x, y, z, yRot, xRot);
        setLevel(newLevel);
        newLevel.addPlayer(this);
        lastSentExp = -1;
        // The client follows the player into the new level before the event, as vanilla's respawn packet arrives first.
        if (net.minecraft.client.Minecraft.m_91087_() != null) net.minecraft.client.Minecraft.m_91087_().serverPlayerChanged();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, old.m_46472_(), newLevel.m_46472_()));
    }

    // ---- death ----
    @Override
    public void m_6667_(DamageSource source) { // die: the death message goes to chat
        boolean wasDead = f_20890_;
        super.m_6667_(source);
        // Unlike vanilla, which takes the death message from the combat tracker and checks the
        // death-message game rule, this stub always builds the plain text below.
        if (wasDead || !f_20890_) return;
        Entity killer = source.m_7639_();
        String text = m_5446_().getString() + (killer != null && killer != this ? " was slain by " + killer.m_5446_().getString() : " died");
        for (ServerPlayer p : f_8924_.m_6846_().m_11314_()) p.m_213846_(Component.m_237113_(text));
        m_6915_();
    }

    @Override
    public void m_8119_() { // tick: keeps the client's open menu and experience bar in step, as vanilla
        super.m_8119_();
        f_36096_.m_38946_(); // containerMenu.broadcastChanges
        if (f_36079_ != lastSentExp) {
            lastSentExp = f_36079_;
            f_8906_.m_9829_(new ClientboundSetExperiencePacket(f_36080_, f_36079_, f_36078_));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) { // addAdditionalSaveData
        super.m_7380_(tag);
        tag.m_128405_("playerGameType", f_8941_.m_9290_().m_46392_());
    }

    @Override
    protected void m_7378_(CompoundTag tag) { // readAdditionalSaveData
        super.m_7378_(tag);
        if (tag.m_128441_("playerGameType")) f_8941_.m_143473_(GameType.m_46393_(tag.m_128451_("playerGameType")));
    }
}
