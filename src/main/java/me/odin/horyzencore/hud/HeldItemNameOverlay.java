package me.odin.horyzencore.hud;

import java.lang.reflect.Field;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.config.HoryzenClientConfig;
import me.odin.horyzencore.reforge.Affinity;
import me.odin.horyzencore.reforge.HoryzenReforge;
import me.odin.horyzencore.ui.EldenUI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Elden Ring style held-item name: when the player switches what they are
 * holding, the name fades in over the hotbar with a rarity-tinted line and a
 * diamond beneath it, and fades out a few moments later.
 * Vanilla's selected-item name is suppressed in favour of this one.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "horyzencore", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HeldItemNameOverlay {
    // ShelMarow HUD, read reflectively to find out whether it draws boss bars
    // at the bottom of the screen.
    private static final String SHEL_HUD_MODID = "shelmarow_hud";
    /**
     * Looked up by name through reflection so there is no compile-time dependency on that mod.
     */
    private static final String SHEL_HUD_CONFIG = "net.shelmarow.shel_hud.config.HUDConfig";
    private static final int FADE_IN_TICKS = 4;
    private static final int FADE_OUT_TICKS = 10;

    private static ItemStack lastStack = ItemStack.f_41583_;
    private static int highlightTicks;
    private static int shownTicks;
    // GUI frame counter; bossBarFrame holds the frame on which a boss bar was
    // last drawn.
    private static long frame;
    /**
     * Starts at -1 so it can never equal a real frame count before any boss bar is drawn.
     */
    private static long bossBarFrame = -1;
    // ShelMarow HUD config fields, resolved once (null = not available).
    private static boolean lookedUp;
    private static Field hudEnabled;
    private static Field bossBarInvert;

    private HeldItemNameOverlay() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.m_91104_()) {
            // Also skips the countdown, so the name stays fully shown while paused.
            return; // hold the last state through pause menus
        }
        // Reads the selected hotbar slot's stack.
        ItemStack stack = mc.f_91074_.m_150109_().m_36056_();
        if (stack.m_41619_()) {
            highlightTicks = 0;
        } else if (lastStack.m_41619_() || !stack.m_150930_(lastStack.m_41720_())
                || !stack.m_41786_().equals(lastStack.m_41786_())) {
            // Same duration as vanilla's selected-item name: 40 ticks, scaled
            // by the notification display time setting.
            highlightTicks = (int) (40.0 * mc.f_91066_.m_264038_().m_231551_());
            // Restarts the fade-in whenever the item type or hover name changes; a changed stack
            // count alone does not count as a change.
            shownTicks = 0;
        } else if (highlightTicks > 0) {
            highlightTicks--;
            shownTicks++;
        } else {
            // Keeps counting after the highlight ends so the fade-in stays complete if the timer
            // is restarted.
            shownTicks++;
        }
        lastStack = stack;
    }

    @SubscribeEvent
    public static void onVanillaOverlay(RenderGuiOverlayEvent.Pre event) {
        if (HoryzenClientConfig.itemName() && event.getOverlay().id().equals(VanillaGuiOverlay.ITEM_NAME.id())) {
            // Only vanilla's name overlay is cancelled, and only while this one is turned on.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderGuiPre(RenderGuiEvent.Pre event) {
        // Counts every GUI frame so onBossBar can tag the frame a boss bar appeared on.
        frame++;
    }

    @SubscribeEvent
    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        // Boss bar events fire during the same frame's render, before Post, so equality with frame
        // means a bar was drawn this frame.
        bossBarFrame = frame;
    }

    @SubscribeEvent
    public static void onRenderGuiPost(RenderGuiEvent.Post event) {
        if (highlightTicks <= 0 || lastStack.m_41619_() || !HoryzenClientConfig.itemName()) {
            return;
        }
        // While ShelMarow HUD draws boss bars at the bottom, yield the strip
        // on frames where a boss bar was drawn.
        if (bossBarFrame == frame && bossBarsAtBottom()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Vanilla hides the hotbar name in these modes; defer to that.
        if (mc.f_91066_.f_92062_ || mc.f_91072_ == null
                || mc.f_91072_.m_105295_() == GameType.SPECTATOR) {
            return;
        }

        float partial = event.getPartialTick();
        float in = Math.min(1f, (shownTicks + partial) / FADE_IN_TICKS);
        // Partial tick smooths the fade between ticks; with 5 ticks left and partial 0.5, out =
        // 4.5 / 10 = 0.45.
        float out = Math.min(1f, (highlightTicks - partial) / (float) FADE_OUT_TICKS);
        float alpha = Math.max(0f, Math.min(in, out));
        if (alpha <= 0.02f) {
            return;
        }

        GuiGraphics g = event.getGuiGraphics();
        Font custom = IClientItemExtensions.of(lastStack).getFont(lastStack, IClientItemExtensions.FontContext.SELECTED_ITEM_NAME);
        Font font = custom != null ? custom : mc.f_91062_;
        // Items with their own font keep it; everything else gets the serif face.
        Component name = custom != null ? displayName(lastStack) : EldenUI.serif(displayName(lastStack));
        int textWidth = font.m_92852_(name);
        int centerX = g.m_280182_() / 2;
        // Starts 3 px low at in = 0 and rises to the final position as the fade-in completes.
        int y = g.m_280206_() - 72 + Math.round((1f - in) * 3); // settle upward into place
        // Without an experience bar, sit lower, as vanilla does.
        if (!mc.f_91072_.m_105205_()) {
            y += 14;
        }
        // The band and line extend 34 px beyond each side of the text; the line is inset 6 px from
        // the band's edge.
        int half = textWidth / 2 + 34;
        EldenUI.shadowBand(g, centerX, y - 3, y + 12, half, (int) (150 * alpha));

        g.m_280614_(font, name, centerX - textWidth / 2, y, EldenUI.alpha(0xFFF5EEDC, alpha), true);
        EldenUI.fadeLine(g, centerX - half + 6, centerX + half - 6, y + 11,
                EldenUI.withAlpha(accent(lastStack), (int) (200 * alpha)));
        EldenUI.diamond(g, centerX, y + 11, 1, EldenUI.alpha(0xFFEACF8E, alpha));
    }

    private static Component displayName(ItemStack stack) {
        MutableComponent out = Component.m_237119_();
        // Weapons show a non-standard affinity as a prefix; reforged gear shows
        // its upgrade level as a "+N" suffix.
        HoryzenReforge.GearType gear = HoryzenReforge.classify(stack);
        if (gear == HoryzenReforge.GearType.WEAPON) {
            Affinity affinity = HoryzenReforge.getAffinity(stack);
            if (affinity != Affinity.STANDARD) {
                out.m_7220_(Component.m_237113_(affinity.displayName + " ")
                        .m_130938_(s -> s.m_178520_(affinity.rgb)));
            }
        }
        boolean italic = stack.m_41788_(); // renamed items stay italic
        out.m_7220_(Component.m_237113_(stack.m_41786_().getString())
                .m_130938_(s -> s.m_131155_(italic)));
        // Only classified gear reads an upgrade level; for other items it stays 0, so no suffix is
        // added.
        int upgradeLevel = gear != null ? HoryzenReforge.getUpgrade(stack) : 0;
        if (upgradeLevel > 0) {
            out.m_7220_(Component.m_237113_(" +" + upgradeLevel)
                    .m_130938_(s -> s.m_178520_(0xEACF8E)));
        }
        // Lets the item extension adjust the composed name.
        return stack.getHighlightTip(out);
    }

    private static int accent(ItemStack stack) {
        // The name keeps one colour; the line underneath carries the rarity tint.
        var rarity = stack.m_41791_();
        if (rarity == Rarity.UNCOMMON) return 0xD8C27A;
        if (rarity == Rarity.RARE) return 0x8AB4D8;
        if (rarity == Rarity.EPIC) return 0xC29AE0;
        return 0xC8A862;
    }

    /**
     * True while ShelMarow HUD draws boss bars at the bottom.
     * Reflection-resolved once, so a missing mod or an unreadable config
     * field quietly reads as "no".
     */
    private static boolean bossBarsAtBottom() {
        if (!lookedUp) {
            // Set before the attempt so a failed lookup is never retried each frame.
            lookedUp = true;
            if (ModList.get().isLoaded(SHEL_HUD_MODID)) {
                try {
                    Class<?> config = Class.forName(SHEL_HUD_CONFIG);
                    hudEnabled = config.getField("HUD_ENABLED");
                    bossBarInvert = config.getField("BOSS_BAR_INVERT");
                } catch (ReflectiveOperationException | LinkageError t) {
                    Horyzencore.LOGGER.debug("ShelMarow HUD config not readable", t);
                }
            }
        }
        if (hudEnabled == null || bossBarInvert == null) {
            return false;
        }
        try {
            // Both ShelMarow settings must be on; a wrong field type throws ClassCastException,
            // which reads as false.
            return ((ForgeConfigSpec.BooleanValue) hudEnabled.get(null)).get()
                    && ((ForgeConfigSpec.BooleanValue) bossBarInvert.get(null)).get();
        } catch (ReflectiveOperationException | RuntimeException t) {
            return false;
        }
    }
}
