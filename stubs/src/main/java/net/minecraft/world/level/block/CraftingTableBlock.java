// Stand-in for Minecraft's CraftingTableBlock: opens the crafting menu at its position.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class CraftingTableBlock extends Block {
    @Override public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) { // getMenuProvider
        return new SimpleMenuProvider((id, inv, player) -> new CraftingMenu(id, inv, ContainerLevelAccess.m_39289_(level, pos)), Component.m_237115_("container.crafting"));
    }
}
