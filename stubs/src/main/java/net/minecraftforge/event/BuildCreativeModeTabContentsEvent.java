// Stand-in for Forge's BuildCreativeModeTabContentsEvent: mod-bus event collecting the items of one creative tab.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent, CreativeModeTab.Output {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> entries = new ArrayList<>();

    /**
     * tab, flags and hasPermissions are ignored, so unlike Forge's event this stub offers no
     * getTab, getFlags or hasPermissions.
     */
    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey, FeatureFlagSet flags, boolean hasPermissions) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }

    public List<ItemStack> getEntries() { return entries; }

    /**
     * The visibility is dropped, whereas Forge keeps it for each entry, so parent-tab and
     * search-tab visibility cannot be told apart here.
     */
    @Override public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (stack.m_41613_() != 1) throw new IllegalArgumentException("The stack count must be 1");
        for (ItemStack e : entries) if (ItemStack.m_150942_(e, stack)) throw new IllegalStateException("Duplicate tab entry: " + stack);
        entries.add(stack);
    }
}
