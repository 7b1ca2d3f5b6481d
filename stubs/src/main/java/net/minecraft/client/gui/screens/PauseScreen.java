// Stand-in for Minecraft's PauseScreen: the game menu (Back to Game, Save and Quit to Title) or, without its menu, just "Game Paused".
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.m_237113_(showPauseMenu ? "Game Menu" : "Game Paused"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override
    protected void m_7856_() { // init
        // Only two of Minecraft's game-menu buttons are built; Advancements, Statistics, Options
        // and the rest are absent.
        if (!showPauseMenu) return;
        m_142416_(Button.m_253074_(Component.m_237113_("Back to Game"), b -> f_96541_.m_91152_(null))
                .m_252987_(f_96543_ / 2 - 102, f_96544_ / 4 + 24 - 16, 204, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Save and Quit to Title"), b -> f_96541_.leaveWorld())
                .m_252987_(f_96543_ / 2 - 102, f_96544_ / 4 + 120 - 16, 204, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { // render
        if (showPauseMenu) m_280273_(g);
        g.m_280137_(f_96547_, f_96539_.getString(), f_96543_ / 2, showPauseMenu ? 40 : 10, 0xFFFFFF);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
