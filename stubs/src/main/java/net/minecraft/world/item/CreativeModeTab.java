// Stand-in for Minecraft's CreativeModeTab: a creative tab and the items built into it.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    final List<ItemStack> displayItems = new ArrayList<>();

    CreativeModeTab() {}

    public List<ItemStack> getDisplayItems() { return displayItems; }

    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void m_246326_(ItemLike item) { accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS); } // accept
    }

    /**
     * Vanilla also has PARENT_TAB_ONLY and SEARCH_TAB_ONLY.
     */
    public enum TabVisibility { PARENT_AND_SEARCH_TABS }
}
