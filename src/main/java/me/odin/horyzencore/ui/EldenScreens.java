package me.odin.horyzencore.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Set;

import me.odin.horyzencore.config.HoryzenClientConfig;
import me.odin.horyzencore.config.HoryzenSettingsScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.BlastFurnaceScreen;
import net.minecraft.client.gui.screens.inventory.BrewingStandScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.DispenserScreen;
import net.minecraft.client.gui.screens.inventory.FurnaceScreen;
import net.minecraft.client.gui.screens.inventory.GrindstoneScreen;
import net.minecraft.client.gui.screens.inventory.HopperScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.ShulkerBoxScreen;
import net.minecraft.client.gui.screens.inventory.SmokerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ContainerScreenEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Menu, death and container presentation: a dark veil behind menus, a custom death screen,
 * restyled vanilla containers with recoloured labels, and a Horyzen button on the pause menu,
 * each toggled through {@link HoryzenClientConfig}.
 */
@Mod.EventBusSubscriber(modid = "horyzencore", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EldenScreens {

    private EldenScreens() {
    }

    /** The stock inventory label grey, silvered when the Elden container skin is active. */
    private static final int LABEL_GREY = 0x404040;

    /**
     * Vanilla screens that get the restyle, matched by exact class so subclasses from other mods
     * are left alone.
     */
    private static final Set<Class<?>> RESTYLED = Set.of(
            InventoryScreen.class, CraftingScreen.class, ContainerScreen.class, ShulkerBoxScreen.class,
            DispenserScreen.class, HopperScreen.class, FurnaceScreen.class, BlastFurnaceScreen.class,
            SmokerScreen.class, BrewingStandScreen.class, AnvilScreen.class, GrindstoneScreen.class);

    /** True between a restyled container's background and foreground passes, so its labels pick up the silver tint. */
    private static boolean recolorLabels;
    private static Screen deathScreen;
    private static long deathOpenedAt;

    /** Swaps the stock label grey for silver while a restyled container draws. */
    public static int recolorLabel(int color) {
        // Only the low 24 bits are compared, so the stock grey matches whatever alpha the caller
        // passes; any other colour passes through unchanged.
        if (recolorLabels && (color & 0xFFFFFF) == LABEL_GREY) {
            return 0xFFE4DAC2;
        }
        return color;
    }

    /** The veil: a translucent vignette over vanilla's screen background, behind every menu. */
    @SubscribeEvent
    public static void onBackground(ScreenEvent.BackgroundRendered event) {
        // Only drawn while a world is loaded, so title-screen menus keep vanilla's background.
        if (Minecraft.m_91087_().f_91073_ == null || !HoryzenClientConfig.eldenBackground()) {
            return;
        }
        Screen screen = event.getScreen();
        // Matched by package prefix, so any screen class in this mod's packages is skipped.
        if (screen.getClass().getName().startsWith("me.odin.horyzencore")) {
            return; // our own screens style themselves
        }
        GuiGraphics g = event.getGuiGraphics();
        int w = screen.f_96543_, h = screen.f_96544_;
        g.m_280509_(0, 0, w, h, 0x26140C04);
        g.m_280024_(0, 0, w, h / 3, 0x60000000, 0x00000000);
        g.m_280024_(0, h * 2 / 3, w, h, 0x00000000, 0x70000000);
    }

    // ============================ containers ============================

    /** Repaints the restyled containers and arms label recolouring for them only. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onContainerBackground(ContainerScreenEvent.Render.Background event) {
        recolorLabels = false;
        AbstractContainerScreen<?> screen = event.getContainerScreen();
        // Cleared before any early return so a previous restyled frame never leaves the tint armed
        // for a screen that is not in the set or when the skin is off.
        if (!HoryzenClientConfig.eldenContainers() || !RESTYLED.contains(screen.getClass())) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        int x = screen.getGuiLeft(), y = screen.getGuiTop();
        int w = screen.getXSize(), h = screen.getYSize();
        // Paint over vanilla's texture: dark panel, frame, a title band, and a well for every
        // active slot.
        g.m_280509_(x, y, x + w, y + h, 0xFF0C0B09);
        EldenUI.panel(g, x, y, x + w, y + h);
        g.m_280024_(x + 1, y + 1, x + w - 1, y + 22, 0x14C8A862, 0x00C8A862);
        for (Slot slot : screen.m_6262_().f_38839_) {
            if (slot.m_6659_()) {
                EldenUI.slot(g, x + slot.f_40220_, y + slot.f_40221_, 16, false);
            }
        }
        decorate(screen, g, x, y, event.getMouseX(), event.getMouseY());
        // Armed last, after every fill above, so only text drawn after this background pass is
        // recoloured.
        recolorLabels = true;
    }

    @SubscribeEvent
    public static void onContainerForeground(ContainerScreenEvent.Render.Foreground event) {
        recolorLabels = false;
    }

    @SubscribeEvent
    public static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        // Clears the flag at the end of every screen render, so a container that fires no
        // foreground event cannot leak the silver tint into later screens.
        recolorLabels = false; // safety net for containers without a foreground pass
    }

    /**
     * Per-screen extras: a framed player model and crafting arrow for the inventory, arrows for
     * crafting, the anvil and the grindstone, a flame and smelt arrow for furnaces, and a fuel bar
     * with a brew arrow for the brewing stand. Drawn before the item stacks.
     */
    private static void decorate(AbstractContainerScreen<?> screen, GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        if (screen instanceof InventoryScreen) {
            // Framed recess with the player model drawn in it, following the mouse.
            g.m_280509_(x + 25, y + 7, x + 76, y + 79, 0xFF2C261C);
            g.m_280024_(x + 26, y + 8, x + 75, y + 78, 0xFF15120D, 0xFF080706);
            g.m_280024_(x + 26, y + 60, x + 75, y + 78, 0x00C8A862, 0x18C8A862);
            if (mc.f_91074_ != null) {
                // The look target sits 50 pixels above the model's feet, so the head turns toward
                // the mouse.
                InventoryScreen.m_274545_(g, x + 51, y + 75, 30,
                        (float) (x + 51) - mouseX, (float) (y + 75 - 50) - mouseY, mc.f_91074_);
            }
            arrow(g, x + 135, y + 29, 16, 0f); // personal crafting → output
        } else if (screen instanceof CraftingScreen) {
            arrow(g, x + 90, y + 35, 24, 0f); // 3×3 grid → output
        } else if (screen.m_6262_() instanceof AbstractFurnaceMenu furnace) {
            // -1 when the furnace is not lit, so the ember is drawn in place of the flame;
            // otherwise the flame height follows the lit progress.
            flame(g, x + 56, y + 36, furnace.m_38997_() ? furnace.m_38996_() : -1);
            // Divided by 24, the arrow length, so this is only a full fraction if the burn
            // progress is on that same 0..24 scale.
            arrow(g, x + 79, y + 34, 24, furnace.m_38995_() / 24f); // smelt arrow
        } else if (screen.m_6262_() instanceof BrewingStandMenu brewing) {
            // Fuel bar and a downward brew arrow.
            int fuel = Mth.m_14045_((18 * brewing.m_39102_() + 20 - 1) / 20, 0, 18);
            EldenUI.bar(g, x + 60, y + 44, x + 78, y + 47, fuel / 18f, 0xC8A862);
            int brew = brewing.m_39103_();
            // A brew time of 400 maps to 0 and it counts down toward 1; when brew is 0 or less, no
            // brew is running and the arrow stays dim.
            float progress = brew > 0 ? 1 - brew / 400f : 0f;
            downArrow(g, x + 97, y + 16, 28, progress);
        } else if (screen instanceof AnvilScreen) {
            // A framed backing for the name field, a plus between the inputs, and an arrow to the output.
            g.m_280509_(x + 58, y + 19, x + 170, y + 37, 0xFF2C261C);
            g.m_280509_(x + 59, y + 20, x + 169, y + 36, 0xFF0C0B09);
            plus(g, x + 59, y + 52);
            arrow(g, x + 101, y + 47, 26, 0f);
        } else if (screen instanceof GrindstoneScreen) {
            arrow(g, x + 92, y + 34, 26, 0f);
        }
    }

    /** Right-pointing arrow: shaft and head, lit left → right by progress. */
    private static void arrow(GuiGraphics g, int x, int y, int len, float progress) {
        int cy = y + 7;
        int dim = 0xFF3A3328, lit = 0xFFEACF8E;
        g.m_280509_(x, cy, x + len - 4, cy + 2, dim);
        chevron(g, x + len - 5, cy, dim);
        if (progress > 0) {
            // A filled length of len - 4 or more also lights the head: with len 24, progress 0.84
            // rounds to 20 and lights it.
            int filled = Math.round(len * Mth.m_14036_(progress, 0f, 1f));
            // The lit shaft never goes past the shaft end; the head is lit as a whole or not at
            // all.
            g.m_280509_(x, cy, x + Math.min(filled, len - 4), cy + 2, lit);
            if (filled >= len - 4) {
                chevron(g, x + len - 5, cy, lit);
            }
        }
    }

    /** A right-pointing arrowhead with its base at column x, centred on the shaft at cy. */
    private static void chevron(GuiGraphics g, int x, int cy, int color) {
        for (int k = 0; k < 4; k++) {
            // Column k spans 8 - 2k pixels: 8, 6, 4 and then 2 tall, narrowing to the tip at x +
            // 3.
            g.m_280509_(x + k, cy - 3 + k, x + k + 1, cy + 5 - k, color);
        }
    }

    /** A down-pointing arrow (stem + chevron) for the brewing drop; fills top → bottom. */
    private static void downArrow(GuiGraphics g, int x, int y, int len, float progress) {
        int cx = x + 3;
        int dim = 0xFF3A3328;
        g.m_280509_(cx, y, cx + 2, y + len - 4, dim);
        for (int k = 0; k < 4; k++) { // the chevron, mirrored to point down
            g.m_280509_(cx - 3 + k, y + len - 5 + k, cx + 5 - k, y + len - 4 + k, dim);
        }
        if (progress > 0) {
            // Only the stem fills, over len - 4 pixels; the downward head is never lit.
            int filled = Math.round((len - 4) * Mth.m_14036_(progress, 0f, 1f));
            g.m_280509_(cx, y, cx + 2, y + filled, 0xFFEACF8E);
        }
    }

    /** A 9×9 plus centred on (cx, cy). */
    private static void plus(GuiGraphics g, int cx, int cy) {
        g.m_280509_(cx - 4, cy - 1, cx + 5, cy + 1, 0xFF6E5A33);
        g.m_280509_(cx - 1, cy - 4, cx + 1, cy + 5, 0xFF6E5A33);
    }

    /**
     * A pixel flame of {@code level} + 1 rows rising from y + 13, gold at the base shading to red
     * at the tip; a dim ember when {@code level} is negative.
     */
    private static void flame(GuiGraphics g, int x, int y, int level) {
        int baseY = y + 13;
        if (level < 0) { // empty: a small dark ember
            for (int r = 0; r < 10; r++) {
                // Half-widths rise and then fall from the base up, with a floor of 1, giving a
                // small rounded ember ten rows tall.
                int half = Math.max(1, 5 - Math.abs(r - 4) / 2 - r / 4);
                g.m_280509_(x + 7 - half, baseY - r, x + 7 + half, baseY - r + 1, 0xFF2A251C);
            }
            return;
        }
        for (int r = 0; r <= level; r++) {
            float t = r / 13f; // 0 = core (bottom), 1 = tip
            // Half-width 6 at the base shrinks quadratically toward 1 as t nears 1; row 13 is the
            // tip, so a level above 13 keeps rows at width 1.
            int half = Math.max(1, Math.round(6f * (1f - t * t)));
            int color = EldenUI.mix(0xFFE8B04A, 0xFFB9483B, t);
            g.m_280509_(x + 7 - half, baseY - r, x + 7 + half, baseY - r + 1, color);
        }
    }

    // ============================ menus ============================

    /**
     * Replaces the death screen's drawing: the DeathScreen's own render is cancelled, the screen
     * dims, "YOU DIED" fades in large with wide tracking over a dark band, and the screen's own
     * widgets fade in last.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onRenderPre(ScreenEvent.Render.Pre event) {
        Screen screen = event.getScreen();
        if (screen.getClass() != DeathScreen.class || !HoryzenClientConfig.deathScreen()) {
            return;
        }
        // Cancelling skips the screen's own render, so its widgets are only drawn by the loop at
        // the end of this method.
        event.setCanceled(true);
        long now = System.currentTimeMillis();
        // A new DeathScreen instance restarts the fade clock; reopening after another death gives
        // a fresh instance and replays the animation.
        if (deathScreen != screen) {
            deathScreen = screen;
            deathOpenedAt = now;
        }
        GuiGraphics g = event.getGuiGraphics();
        float t = (now - deathOpenedAt) / 1000f;
        int w = screen.f_96543_, h = screen.f_96544_;

        // The dim settles first, then the text, then the buttons.
        float fade = Mth.m_14036_(t / 1.2f, 0f, 1f);
        // The alpha alone is shifted into the top byte, so the dim is pure black reaching alpha 80
        // of 255.
        g.m_280509_(0, 0, w, h, (int) (80 * fade) << 24);

        int cy = h / 4 + 24;
        // A dark band around the text line, fading out above and below.
        int bandA = (int) (216 * fade);
        g.m_280024_(0, cy - 38, w, cy, 0x00000000, bandA << 24);
        g.m_280024_(0, cy, w, cy + 38, bandA << 24, 0x00000000);

        // The text: red over an offset shadow, scaled 1-3×.
        float textA = Mth.m_14036_((t - 0.3f) / 1.6f, 0f, 1f);
        if (textA > 0.02f) {
            Font font = Minecraft.m_91087_().f_91062_;
            String text = "YOU DIED";
            int spacing = 2;
            int tw = 0;
            for (int i = 0; i < text.length(); i++) {
                tw += font.m_92852_(EldenUI.serif(String.valueOf(text.charAt(i))))
                        + (i < text.length() - 1 ? spacing : 0);
            }
            // Whole-number scale from 1 to 3: with a text width of 100 and a screen width of 480,
            // 480 * 0.7 / 100 truncates to 3; on a 200-wide screen it gives 1.
            float scale = Math.max(1, Math.min(3, (int) (w * 0.7f / tw))); // fit to 70% of the screen width
            // The shadow pass is offset by one scaled pixel right and down, and it is drawn first
            // so the red text lands on top.
            drawSpaced(g, font, text, w / 2f + scale, cy + scale, scale, spacing,
                    EldenUI.alpha(0x60000000, textA));
            drawSpaced(g, font, text, w / 2f, cy, scale, spacing, EldenUI.alpha(0xFFA3271D, textA));
        }

        // The screen's own widgets fade in last.
        float uiA = Mth.m_14036_((t - 1.4f) / 0.8f, 0f, 1f);
        // uiA stays 0 until 1.4 s in and reaches 1 at 2.2 s; the dim is full at 1.2 s and the text
        // at 1.9 s.
        if (uiA > 0f) {
            for (GuiEventListener child : screen.m_6702_()) {
                if (child instanceof Renderable r) {
                    if (child instanceof AbstractWidget widget) {
                        // The widget alpha is left at the faded value after drawing; it climbs to
                        // 1 once uiA saturates 2.2 s after opening.
                        widget.m_93650_(uiA);
                    }
                    r.m_88315_(g, event.getMouseX(), event.getMouseY(), event.getPartialTick());
                }
            }
        }
    }

    /** Draw {@code text} centred at ({@code cx}, {@code cy}) with per-glyph tracking at the given scale. */
    private static void drawSpaced(GuiGraphics g, Font font, String text, float cx, float cy,
                                   float scale, int spacing, int color) {
        int tw = 0;
        for (int i = 0; i < text.length(); i++) {
            tw += font.m_92852_(EldenUI.serif(String.valueOf(text.charAt(i)))) + (i < text.length() - 1 ? spacing : 0);
        }
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        // Land on whole pixels, then scale.
        pose.m_252880_(Math.round(cx), Math.round(cy), 0f);
        pose.m_85841_(scale, scale, 1f);
        // Starts half the tracked width left of the translated origin so the run is centred; text
        // is drawn at y -4, about half a glyph height, to centre it vertically.
        int px = -tw / 2;
        for (int i = 0; i < text.length(); i++) {
            Component ch = EldenUI.serif(String.valueOf(text.charAt(i)));
            g.m_280614_(font, ch, px, -4, color, false);
            px += font.m_92852_(ch) + spacing;
        }
        pose.m_85849_();
    }

    /** Adds a Horyzen button to the pause menu's bottom-left corner that opens our settings screen. */
    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof PauseScreen pause) || !HoryzenClientConfig.pauseButton()) {
            return;
        }
        // A pause screen opened without its menu has no widgets, and it gets no button.
        if (event.getListenersList().isEmpty()) {
            return; // no widgets on this pause screen, so no button either
        }
        Button button = Button.m_253074_(Component.m_237113_("Horyzen"),
                        b -> Minecraft.m_91087_().m_91152_(new HoryzenSettingsScreen(pause)))
                .m_252987_(6, pause.f_96544_ - 26, 80, 20)
                .m_253136_();
        event.addListener(button);
    }
}
