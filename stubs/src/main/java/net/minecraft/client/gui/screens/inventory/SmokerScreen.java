// Stand-in for Minecraft's SmokerScreen: the vanilla smoker screen, drawn as its background texture plus the slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractFurnaceMenu;

public class SmokerScreen extends AbstractContainerScreen<AbstractFurnaceMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/gui/container/smoker.png");

    public SmokerScreen(AbstractFurnaceMenu menu, Inventory inventory, Component title) { super(menu, inventory, title); }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { // render
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        m_280072_(g, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) { // renderBg
        g.m_280163_(TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_, 256, 256);
    }
}
