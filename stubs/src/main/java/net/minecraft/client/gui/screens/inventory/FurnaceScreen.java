// Stand-in for Minecraft's FurnaceScreen: the vanilla furnace screen, drawn as its background texture plus the slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.FurnaceMenu;

public class FurnaceScreen extends TexturedContainerScreen<FurnaceMenu> {
    /**
     * Unlike Minecraft, no flame, progress arrow or recipe book.
     */
    public FurnaceScreen(FurnaceMenu menu, Inventory inventory, Component title) { super(menu, inventory, title, "furnace"); }
}
