// Stand-in for Minecraft's CraftingScreen: the vanilla crafting_table screen, drawn as its background texture plus the slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingMenu;

public class CraftingScreen extends TexturedContainerScreen<CraftingMenu> {
    /**
     * Unlike Minecraft, there is no recipe book button.
     */
    public CraftingScreen(CraftingMenu menu, Inventory inventory, Component title) { super(menu, inventory, title, "crafting_table"); }
}
