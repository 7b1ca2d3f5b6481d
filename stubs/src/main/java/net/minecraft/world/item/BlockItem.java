// Stand-in for Minecraft's BlockItem: an item that puts its block down.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    /** Host (vanilla place): the player puts the block down at pos, where there is air, through the level's place path, whose EntityPlaceEvent may refuse it; one is used up outside creative. */
    public boolean place(ServerPlayer player, ItemStack stack, BlockPos pos) {
        // Vanilla also places into replaceable blocks such as grass; this stub needs air.
        if (!player.m_284548_().m_8055_(pos).isAir() || !player.m_284548_().playerPlaceBlock(player, pos, block.m_49966_())) return false;
        if (!player.m_150110_().f_35937_) stack.m_41774_(1); // instabuild
        return true;
    }
}
