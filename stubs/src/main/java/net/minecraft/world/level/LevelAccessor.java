// Stand-in for Minecraft's LevelAccessor: what events and templates see of a level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor {
    boolean m_5776_(); // isClientSide
    MinecraftServer m_7654_(); // getServer
    BlockState m_8055_(BlockPos pos); // getBlockState
    boolean m_7731_(BlockPos pos, BlockState state, int flags); // setBlock
    void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch); // playSound
}
