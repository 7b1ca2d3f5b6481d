// Stand-in for Minecraft's SmokerScreen: the vanilla smoker screen, drawn as its background texture plus the slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractFurnaceMenu;

public class SmokerScreen extends TexturedContainerScreen<AbstractFurnaceMenu> {
    /**
     * Unlike Minecraft, no flame, progress arrow or recipe book.
     */
    public SmokerScreen(AbstractFurnaceMenu menu, Inventory inventory, Component title) { super(menu, inventory, title, "smoker"); }
}
