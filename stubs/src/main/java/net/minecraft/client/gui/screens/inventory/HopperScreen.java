// Stand-in for Minecraft's HopperScreen: the vanilla hopper screen, drawn as its background texture plus the slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class HopperScreen extends TexturedContainerScreen<AbstractContainerMenu> {
    /**
     * Unlike Minecraft's 133-pixel hopper panel, the height stays 166.
     */
    public HopperScreen(AbstractContainerMenu menu, Inventory inventory, Component title) { super(menu, inventory, title, "hopper"); }
}
