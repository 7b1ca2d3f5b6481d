// Stand-in for Minecraft's BlockState: a block plus its property values (as read from structure palettes).
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.TreeMap;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    private final Block block;
    private final Map<String, String> properties;

    public BlockState(Block block, Map<String, String> properties) { this.block = block; this.properties = Map.copyOf(new TreeMap<>(properties)); }

    public Block m_60734_() { return block; } // getBlock
    public boolean m_204336_(TagKey<Block> tag) { return BlockTags.contains(tag, block); } // is(TagKey)
    public MenuProvider m_60750_(Level level, BlockPos pos) { return block.m_7246_(this, level, pos); } // getMenuProvider
    public boolean isAir() { return block == Blocks.f_50016_; }
    public Map<String, String> properties() { return properties; }

    /**
     * States compare by block and property strings; vanilla keeps one shared instance per state
     * and compares by identity.
     */
    @Override public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.properties.equals(properties); }
    @Override public int hashCode() { return block.hashCode() * 31 + properties.hashCode(); }
    @Override public String toString() { return block + (properties.isEmpty() ? "" : properties.toString()); }
}
