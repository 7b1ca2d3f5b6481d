// Stand-in helper for Minecraft's vanilla container screens: a screen drawn as its background texture plus the slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class TexturedContainerScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    private final ResourceLocation texture;

    protected TexturedContainerScreen(T menu, Inventory inventory, Component title, String texture) {
        super(menu, inventory, title);
        this.texture = new ResourceLocation("textures/gui/container/" + texture + ".png");
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { // render
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        m_280072_(g, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) { // renderBg
        // All these screens get one 176×166 panel, while in vanilla the chest and hopper screens
        // differ in height and furnaces add progress bars.
        g.m_280163_(texture, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_, 256, 256);
    }
}
