/*
 * Client screen that plays a list of dialogue lines in a box at the bottom of the screen. Tick
 * reveals the current line one character at a time. Render draws an eased intro animation
 * (darkening, letterbox bars, vignette, a sliding box) followed by the typed text. A mouse click
 * either finishes typing, or sends the line's actions to the server and advances. After the last
 * line a DialogueFinishedPacket with the stored quest key and next stage is sent and the screen
 * closes; Escape closes without sending it.
 */
package me.odin.horyzencore.npc;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class DialogueScreen extends Screen {

    private final List<DialogueLine> lines;
    private final String questKey;
    private final String nextQuestStage;

    // Typewriter state
    private int currentLine = 0;
    /**
     * currentChar counts the revealed characters of the line at currentLine; lastCharTime starts
     * at 0, so the first character appears on the first tick.
     */
    private int currentChar = 0;
    private long lastCharTime = 0;
    private static final long CHAR_INTERVAL_MS = 22;

    // Layout constants
    private static final int BOX_MARGIN = 20;
    private static final int BOX_PADDING = 14;
    private static final int BOX_HEIGHT = 95;

    // Animation
    private long openTime = -1;
    /**
     * openTime stays -1 until init runs, and render treats that as an already finished animation.
     */
    private static final long ANIM_IN_MS = 380;
    private static final float ZOOM_TARGET = 1.065f;
    private static final int BAR_H = 18;

    public DialogueScreen(List<DialogueLine> lines, String questKey, String nextQuestStage) {
        super(Component.m_237119_());
        this.lines = lines;
        this.questKey = questKey;
        this.nextQuestStage = nextQuestStage;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Only the first init records the start time, so a later init, such as on resize, does not
        // replay the intro.
        if (openTime < 0) openTime = System.currentTimeMillis();
    }

    @Override
    public void m_86600_() {
        if (currentLine >= lines.size()) return;

        long now = System.currentTimeMillis();
        int textLen = lines.get(currentLine).text().length();

        // At most one character per tick, and only once 22 ms have passed since the last one, so
        // the reveal speed is bounded by the tick rate as well as by the interval.
        if (currentChar < textLen && now - lastCharTime >= CHAR_INTERVAL_MS) {
            currentChar++;
            lastCharTime = now;
        }
    }

    @Override
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        if (currentLine >= lines.size()) return;

        long now = System.currentTimeMillis();
        // Example: 190 ms after opening, progress = 190/380 = 0.5 and t = 1 - 0.5^3 = 0.875,
        // giving zoom 1 + 0.065 * 0.875 ≈ 1.057, a 15 px bar height and a 16 px slide offset.
        float progress = openTime < 0 ? 1.0f : Math.min(1.0f, (float)(now - openTime) / ANIM_IN_MS);
        float t = easeOutCubic(progress);

        float zoom = 1.0f + (ZOOM_TARGET - 1.0f) * t;

        PoseStack pose = gui.m_280168_();
        pose.m_85836_();
        // Scales about the screen centre; the transform covers only the darkening fill, and the
        // pose call after it restores the pose so bars, vignette and box are drawn unscaled.
        pose.m_252880_(this.f_96543_ / 2f, this.f_96544_ / 2f, 0);
        pose.m_85841_(zoom, zoom, 1f);
        pose.m_252880_(-this.f_96543_ / 2f, -this.f_96544_ / 2f, 0);

        // Background darkening overlay
        gui.m_280509_(0, 0, this.f_96543_, this.f_96544_,
                ((int)(40 * t)) << 24 | 0x000000);

        pose.m_85849_();

        // Cinematic letterbox bars
        int barH = (int)(BAR_H * t);
        // Bars grow from 0 to 18 px with t and are skipped while their height rounds to 0.
        if (barH > 0) {
            gui.m_280509_(0, 0, this.f_96543_, barH, 0xFF000000);
            gui.m_280509_(0, this.f_96544_ - barH, this.f_96543_, this.f_96544_, 0xFF000000);
        }

        // Vignette
        if (t > 0.05f) {
            // Draws 24 one-pixel rings from the edges inward with linearly falling alpha; at t = 1
            // the outer ring has alpha 85 and ring 12 has 42.
            int vigA = (int)(85 * t);
            int vigSteps = 24;
            for (int i = 0; i < vigSteps; i++) {
                float s = (float) i / vigSteps;
                int a = (int)(vigA * (1f - s));
                if (a <= 0) continue;
                int col = (a << 24);
                gui.m_280509_(0, i, i + 1, this.f_96544_ - i, col);
                gui.m_280509_(this.f_96543_ - i - 1, i, this.f_96543_ - i, this.f_96544_ - i, col);
                gui.m_280509_(i, 0, this.f_96543_ - i, i + 1, col);
                gui.m_280509_(i, this.f_96544_ - i - 1, this.f_96543_ - i, this.f_96544_ - i, col);
            }
        }

        int slideOffY = (int)((1f - t) * 133);

        DialogueLine line = lines.get(currentLine);
        boolean animDone = currentChar >= line.text().length();

        int boxX = BOX_MARGIN;
        // The box sits above the bottom letterbox bar and starts 133 px lower, sliding up as t
        // approaches 1.
        int boxY = this.f_96544_ - BOX_HEIGHT - BOX_MARGIN - barH + slideOffY;
        int boxW = this.f_96543_ - BOX_MARGIN * 2;
        int innerX = boxX + BOX_PADDING;
        int innerW = boxW - BOX_PADDING * 2;

        // Main box with alpha based on animation
        int boxAlpha = (int)(187 * Math.min(1f, t * 1.4f));
        // Box alpha reaches its full 187 once t ≥ 1/1.4 ≈ 0.71, before the rest of the animation
        // ends.
        gui.m_280509_(boxX, boxY, boxX + boxW, boxY + BOX_HEIGHT, (boxAlpha << 24) | 0x0D0D0D);

        // Gold top accent
        int accentA = (int)(170 * t);
        gui.m_280509_(boxX + 1, boxY, boxX + boxW - 1, boxY + 1, (accentA << 24) | 0x8A6820);

        // Border
        int brdA = (int)(85 * t);
        gui.m_280509_(boxX, boxY, boxX + boxW, boxY + 1, (brdA << 24) | 0x444444);
        gui.m_280509_(boxX, boxY + BOX_HEIGHT - 1, boxX + boxW, boxY + BOX_HEIGHT, (brdA << 24) | 0x444444);
        gui.m_280509_(boxX, boxY, boxX + 1, boxY + BOX_HEIGHT, (brdA << 24) | 0x444444);
        gui.m_280509_(boxX + boxW - 1, boxY, boxX + boxW, boxY + BOX_HEIGHT, (brdA << 24) | 0x444444);

        // Below t = 0.4 only the frame is drawn; text then fades in between t = 0.4 and 0.8, e.g.
        // t = 0.6 gives textA 127.
        if (t < 0.4f) {
            super.m_88315_(gui, mouseX, mouseY, partialTick);
            return;
        }

        float textT = Math.min(1f, (t - 0.4f) / 0.4f);
        int textA = (int)(255 * textT);

        // Speaker name
        int yOffset = 0;
        gui.m_280056_(this.f_96547_, line.speaker(), innerX, boxY + BOX_PADDING + yOffset, (textA << 24) | 0xFFFF00, false);

        // Separator
        yOffset += 12;
        gui.m_280509_(innerX, boxY + BOX_PADDING + yOffset, boxX + boxW - BOX_PADDING, boxY + BOX_PADDING + yOffset + 1, ((int)(51 * t) << 24) | 0x333333);
        yOffset += 6;

        // Text
        String displayed = line.text().substring(0, Math.min(currentChar, line.text().length()));
        // Only the typed prefix is wrapped to the inner width, so text already shown can reflow as
        // words grow; rows are 11 px apart.
        List<FormattedCharSequence> wrapped = this.f_96547_.m_92923_(Component.m_237113_(displayed), innerW);

        for (int i = 0; i < wrapped.size(); i++) {
            int ty = boxY + BOX_PADDING + yOffset + i * 11;
            gui.m_280649_(this.f_96547_, wrapped.get(i), innerX, ty, (textA << 24) | 0xEEEEEE, false);
        }

        // The hint waits until the line is fully typed and text alpha exceeds 180 (t above about
        // 0.68); its alpha flips between 170 and 85 every 600 ms, and it is right-aligned in the
        // bottom padding.
        if (animDone && textA > 180) {
            boolean isLast = currentLine >= lines.size() - 1;
            String hint = getHintText(line, isLast);
            int blinkA = ((System.currentTimeMillis() / 600) % 2 == 0) ? 170 : 85;
            gui.m_280056_(this.f_96547_, hint, boxX + boxW - BOX_PADDING - this.f_96547_.m_92895_(hint), boxY + BOX_HEIGHT - BOX_PADDING - this.f_96547_.f_92710_, (blinkA << 24) | 0xAAAAAA, false);
        }

        super.m_88315_(gui, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // With no line left, including when the list is empty, clicks are consumed and do nothing,
        // so such a screen closes only through Escape.
        if (currentLine >= lines.size()) return true;

        DialogueLine line = lines.get(currentLine);

        // A click during typing only reveals the rest of the line; a second click is needed to
        // advance.
        if (currentChar < line.text().length()) {
            currentChar = line.text().length();
            return true;
        }

        // Each non-blank action becomes its own packet, sent when the line is left rather than
        // when it is shown.
        if (line.hasActions()) {
            for (String action : line.actions()) {
                if (action != null && !action.isBlank()) {
                    ModNetwork.CHANNEL.sendToServer(new DialogueActionPacket(action));
                }
            }
        }

        currentLine++;
        currentChar = 0;
        // Resetting the timestamp delays the next line's first character by one interval.
        lastCharTime = System.currentTimeMillis();

        if (currentLine >= lines.size()) {
            // This is the only place the finished packet is sent, and it goes out before the
            // screen closes.
            ModNetwork.CHANNEL.sendToServer(new DialogueFinishedPacket(questKey, nextQuestStage));
            m_7379_();
        }

        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 256 = Escape
        if (keyCode == 256) {
            // Closing here skips both the current line's actions and the finished packet, so the
            // quest stage is not advanced.
            m_7379_();
            return true;
        }
        // Other keys return false and are not handled by this screen.
        return false;
    }

    private String getHintText(DialogueLine line, boolean isLast) {
        // A line's own continue label replaces the default text, even on the last line.
        if (line.hasContinueLabel()) {
            return "[ " + line.continueLabel() + " ]";
        }
        return isLast ? "[ Close ]" : "[ Continue ]";
    }

    /**
     * Computes 1 - (1 - t)^3, which rises fast and slows toward 1; for example 0.5 maps to 0.875.
     */
    private static float easeOutCubic(float t) {
        float inv = 1f - t;
        return 1f - inv * inv * inv;
    }
}
