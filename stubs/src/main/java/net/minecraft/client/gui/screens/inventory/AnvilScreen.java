// Stand-in for Minecraft's AnvilScreen: the vanilla anvil screen, drawn as its background texture plus the slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;

public class AnvilScreen extends TexturedContainerScreen<AnvilMenu> {
    /**
     * Unlike Minecraft, there is no rename field or level cost.
     */
    public AnvilScreen(AnvilMenu menu, Inventory inventory, Component title) { super(menu, inventory, title, "anvil"); }
}
