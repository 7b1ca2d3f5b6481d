// Stand-in for Minecraft's Block: a block kind with a default state; subclasses may offer a menu.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class Block {
    private final BlockState defaultState = new BlockState(this, Map.of());

    public BlockState m_49966_() { return defaultState; } // defaultBlockState

    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) { return null; } // getMenuProvider

    public BlockEntity m_142194_(BlockPos pos, BlockState state) { return null; } // newBlockEntity (EntityBlock): what the block keeps at its position

    @Override public String toString() { return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}"; }
}
