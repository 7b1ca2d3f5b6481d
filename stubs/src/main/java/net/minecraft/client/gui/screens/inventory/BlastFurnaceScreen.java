// Stand-in for Minecraft's BlastFurnaceScreen: the vanilla blast_furnace screen, drawn as its background texture plus the slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractFurnaceMenu;

public class BlastFurnaceScreen extends TexturedContainerScreen<AbstractFurnaceMenu> {
    /**
     * Unlike Minecraft, no flame, progress arrow or recipe book.
     */
    public BlastFurnaceScreen(AbstractFurnaceMenu menu, Inventory inventory, Component title) { super(menu, inventory, title, "blast_furnace"); }
}
