// Stand-in for Minecraft's StructureTemplate: size and first palette of a template NBT; placing writes its blocks into the level.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private record BlockInfo(BlockPos pos, BlockState state) {}

    private final List<List<BlockInfo>> palettes = new ArrayList<>();
    private Vec3i size = Vec3i.f_123288_;

    public Vec3i m_163801_() { return size; } // getSize

    /** Host helper (vanilla load): reads size, palette(s) and blocks of a template NBT. */
    public void load(CompoundTag tag) {
        ListTag s = tag.m_128437_("size", 3);
        size = s.size() == 3 ? new Vec3i(intAt(s, 0), intAt(s, 1), intAt(s, 2)) : Vec3i.f_123288_;
        palettes.clear();
        ListTag blocks = tag.m_128437_("blocks", 10);
        if (tag.m_128425_("palettes", 9)) {
            ListTag all = tag.m_128437_("palettes", 9);
            for (int i = 0; i < all.size(); i++) palettes.add(readPalette((ListTag) all.get(i), blocks));
        } else if (tag.m_128425_("palette", 9)) {
            ListTag palette = tag.m_128437_("palette", 10);
            if (!palette.isEmpty()) palettes.add(readPalette(palette, blocks));
        }
    }

    private static List<BlockInfo> readPalette(ListTag palette, ListTag blocks) {
        List<BlockState> states = new ArrayList<>();
        for (int i = 0; i < palette.size(); i++) {
            CompoundTag entry = palette.m_128728_(i);
            Map<String, String> props = new HashMap<>();
            CompoundTag p = entry.m_128469_("Properties");
            for (String k : p.m_128431_()) props.put(k, p.m_128461_(k));
            states.add(new BlockState(Blocks.byId(new ResourceLocation(entry.m_128461_("Name"))), props));
        }
        List<BlockInfo> infos = new ArrayList<>();
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.m_128728_(i);
            ListTag pos = b.m_128437_("pos", 3);
            int index = b.m_128451_("state");
            if (pos.size() == 3 && index >= 0 && index < states.size())
                infos.add(new BlockInfo(new BlockPos(intAt(pos, 0), intAt(pos, 1), intAt(pos, 2)), states.get(index)));
        }
        return infos;
    }

    private static int intAt(ListTag list, int i) { return ((NumericTag) list.get(i)).getAsInt(); }

    /**
     * Ignores pivot and settings, so no rotation, mirror or processors apply, and places neither
     * entities nor saved block-entity data, all of which vanilla handles.
     */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) { // placeInWorld
        if (palettes.isEmpty()) return false;
        List<BlockInfo> palette = palettes.get(palettes.size() == 1 ? 0 : random.m_188503_(palettes.size()));
        if (palette.isEmpty() || size.m_123341_() < 1 || size.m_123342_() < 1 || size.m_123343_() < 1) return false;
        for (BlockInfo info : palette) {
            level.m_7731_(pos.m_7918_(info.pos().m_123341_(), info.pos().m_123342_(), info.pos().m_123343_()), info.state(), flags);
        }
        return true;
    }
}
