// Stand-in for Minecraft's FurnaceBlock: keeps a furnace at its position and opens its menu.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class FurnaceBlock extends Block {
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new FurnaceBlockEntity(); } // newBlockEntity

    @Override public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) { // getMenuProvider
        if (!(level.m_7702_(pos) instanceof FurnaceBlockEntity furnace)) return null;
        // Always titled container.furnace; vanilla shows a furnace's custom name when it has one.
        return new SimpleMenuProvider((id, inv, player) -> new FurnaceMenu(id, inv, furnace.items, furnace.dataAccess), Component.m_237115_("container.furnace"));
    }
}
