// Stand-in for Minecraft's Gui (Forge's ForgeGui): the HUD; fires RenderGuiEvent and RenderGuiOverlayEvent and draws the hotbar and the selected item's name.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;

public class Gui {
    private static final ResourceLocation WIDGETS_LOCATION = new ResourceLocation("textures/gui/widgets.png");
    private final Minecraft minecraft;
    private int toolHighlightTimer;
    private ItemStack lastToolHighlight = ItemStack.f_41583_;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public void tick() {
        ItemStack stack = minecraft.f_91074_.m_150109_().m_36056_();
        if (stack.m_41619_()) {
            toolHighlightTimer = 0;
        } else if (!lastToolHighlight.m_41619_() && stack.m_150930_(lastToolHighlight.m_41720_()) && stack.m_41786_().equals(lastToolHighlight.m_41786_())) {
            if (toolHighlightTimer > 0) toolHighlightTimer--;
        } else {
            toolHighlightTimer = (int) (40.0 * minecraft.f_91066_.m_264038_().m_231551_());
        }
        lastToolHighlight = stack;
    }

    public void render(GuiGraphics g, float partialTick) {
        var window = minecraft.m_91268_();
        if (MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, g, partialTick))) return;
        // Each overlay other than HOTBAR and ITEM_NAME only fires its Pre and Post events and
        // draws nothing, unlike Forge, which draws every vanilla overlay.
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, g, partialTick, overlay.type()))) continue;
            if (!minecraft.f_91066_.f_92062_ && minecraft.f_91072_.m_105295_() != GameType.SPECTATOR) {
                if (overlay == VanillaGuiOverlay.HOTBAR) renderHotbar(g);
                if (overlay == VanillaGuiOverlay.ITEM_NAME) renderSelectedItemName(g);
            }
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, g, partialTick, overlay.type()));
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, g, partialTick));
    }

    /**
     * Unlike Minecraft's hotbar, no offhand slot or attack indicator is drawn.
     */
    private void renderHotbar(GuiGraphics g) {
        Inventory inv = minecraft.f_91074_.m_150109_();
        int mid = g.m_280182_() / 2, h = g.m_280206_();
        g.m_280163_(WIDGETS_LOCATION, mid - 91, h - 22, 0, 0, 182, 22, 256, 256);
        g.m_280163_(WIDGETS_LOCATION, mid - 91 - 1 + inv.f_35977_ * 20, h - 22 - 1, 0, 22, 24, 22, 256, 256);
        for (int i = 0; i < 9; i++) {
            ItemStack stack = inv.f_35974_.get(i);
            g.m_280480_(stack, mid - 90 + i * 20 + 2, h - 16 - 3);
            g.m_280370_(minecraft.f_91062_, stack, mid - 90 + i * 20 + 2, h - 16 - 3);
        }
    }

    private void renderSelectedItemName(GuiGraphics g) {
        if (toolHighlightTimer <= 0 || lastToolHighlight.m_41619_()) return;
        Component name = lastToolHighlight.m_41786_();
        int x = (g.m_280182_() - minecraft.f_91062_.m_92852_(name)) / 2;
        int y = g.m_280206_() - 59 + (minecraft.f_91072_.m_105205_() ? 0 : 14);
        int alpha = Math.min(255, toolHighlightTimer * 256 / 10);
        if (alpha > 0) g.m_280614_(minecraft.f_91062_, name, x, y, 0xFFFFFF + (alpha << 24), true);
    }
}
