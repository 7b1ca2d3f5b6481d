// Stand-in for Minecraft's DispenserScreen: the vanilla dispenser screen, drawn as its background texture plus the slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class DispenserScreen extends TexturedContainerScreen<AbstractContainerMenu> {
    public DispenserScreen(AbstractContainerMenu menu, Inventory inventory, Component title) { super(menu, inventory, title, "dispenser"); }
}
