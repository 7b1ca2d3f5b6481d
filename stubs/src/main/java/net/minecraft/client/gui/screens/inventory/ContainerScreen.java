// Stand-in for Minecraft's ContainerScreen: the vanilla generic_54 screen, drawn as its background texture plus the slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ContainerScreen extends TexturedContainerScreen<AbstractContainerMenu> {
    /**
     * Unlike Minecraft, the height stays 166 whatever the row count.
     */
    public ContainerScreen(AbstractContainerMenu menu, Inventory inventory, Component title) { super(menu, inventory, title, "generic_54"); }
}
