// Stand-in for Minecraft's DeathScreen: "You Died!" with Respawn and Title Screen buttons, enabled after 20 ticks.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    private final Component causeOfDeath;
    private final List<Button> exitButtons = new ArrayList<>();
    private int delayTicker;

    public DeathScreen(Component causeOfDeath, boolean hardcore) {
        super(Component.m_237113_(hardcore ? "Game Over!" : "You Died!"));
        this.causeOfDeath = causeOfDeath;
    }

    @Override
    protected void m_7856_() { // init
        delayTicker = 0;
        exitButtons.clear();
        // In hardcore the button still reads Respawn, unlike Minecraft's Spectate World.
        exitButtons.add(m_142416_(Button.m_253074_(Component.m_237113_("Respawn"), b -> {
            f_96541_.f_91074_.m_7583_();
            b.f_93623_ = false;
        }).m_252987_(f_96543_ / 2 - 100, f_96544_ / 4 + 72, 200, 20).m_253136_()));
        // Leaves the world at once, whereas Minecraft first asks for confirmation unless the world
        // is hardcore.
        exitButtons.add(m_142416_(Button.m_253074_(Component.m_237113_("Title Screen"), b -> f_96541_.leaveWorld())
                .m_252987_(f_96543_ / 2 - 100, f_96544_ / 4 + 96, 200, 20).m_253136_()));
        for (Button b : exitButtons) b.f_93623_ = false;
    }

    @Override
    public boolean m_6913_() { return false; } // shouldCloseOnEsc

    @Override
    public boolean m_7043_() { return false; } // isPauseScreen

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { // render
        g.m_280024_(0, 0, f_96543_, f_96544_, 0x60500000, 0xA0803030);
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(2.0F, 2.0F, 2.0F);
        g.m_280137_(f_96547_, f_96539_.getString(), f_96543_ / 2 / 2, 30, 0xFFFFFF);
        g.m_280168_().m_85849_();
        if (causeOfDeath != null) g.m_280137_(f_96547_, causeOfDeath.getString(), f_96543_ / 2, 85, 0xFFFFFF);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_86600_() { // tick
        if (++delayTicker == 20) for (Button b : exitButtons) b.f_93623_ = true;
    }
}
