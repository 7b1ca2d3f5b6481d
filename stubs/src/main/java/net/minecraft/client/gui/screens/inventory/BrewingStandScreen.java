// Stand-in for Minecraft's BrewingStandScreen: the vanilla brewing_stand screen, drawn as its background texture plus the slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.BrewingStandMenu;

public class BrewingStandScreen extends TexturedContainerScreen<BrewingStandMenu> {
    /**
     * Unlike Minecraft, no fuel, brewing progress or bubbles are drawn.
     */
    public BrewingStandScreen(BrewingStandMenu menu, Inventory inventory, Component title) { super(menu, inventory, title, "brewing_stand"); }
}
