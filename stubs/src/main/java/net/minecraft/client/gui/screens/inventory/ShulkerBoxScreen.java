// Stand-in for Minecraft's ShulkerBoxScreen: the vanilla shulker_box screen, drawn as its background texture plus the slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ShulkerBoxScreen extends TexturedContainerScreen<AbstractContainerMenu> {
    public ShulkerBoxScreen(AbstractContainerMenu menu, Inventory inventory, Component title) { super(menu, inventory, title, "shulker_box"); }
}
