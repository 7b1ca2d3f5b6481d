/*
 * A client screen showing an NPC name and a message in a box anchored to the bottom of the window.
 * The message is revealed one character at a time, and only after it is fully shown do a confirm
 * option and [ Close ] appear. Rendering recomputes the layout every frame and stores hover flags,
 * which the click handler then reads. Confirming sends RequirementConfirmResponsePacket with
 * accepted set to true and closes the screen. Closing or pressing Escape just closes it and sends
 * nothing.
 */
package me.odin.horyzencore.npc;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

//  Controls:
//    • Click the confirm option                  → sends confirmation packet, closes screen
//    • Click [ Close ]                           → closes screen, nothing happens
//    • Click anywhere while text is scrolling     → skip to full text
//    • Escape                                    → same as [ Close ]

public class RequirementConfirmScreen extends Screen {

    /**
     * dialogueId and questStage are not displayed; they are kept only to be echoed back to the
     * server on confirm.
     */
    private final String npcName;
    private final String message;
    private final String dialogueId;
    private final String questStage;
    private final String confirmText;

    /**
     * This counts the revealed characters of message. Once it reaches message.length(), the
     * animation is done and the options are drawn.
     */
    private int  currentChar = 0;
    /**
     * Starting at 0 makes the first m_86600_ call reveal a character immediately.
     */
    private long lastCharTime = 0;
    private static final long CHAR_INTERVAL_MS = 22;

    // Box layout
    private static final int BOX_MARGIN  = 20;
    private static final int BOX_PADDING = 14;
    private static final int BOX_HEIGHT  = 95;
    private static final int OPTION_GAP  = 24;
    /**
     * Render writes these flags and clicks read them. They are forced false while the text is
     * still animating.
     */
    private boolean hoverHandOver = false;
    private boolean hoverClose    = false;

    private static final String CLOSE_TEXT = "[ Close ]";

    public RequirementConfirmScreen(String npcName, String message,
                                     String dialogueId, String questStage,
                                     String confirmText) {
        super(Component.m_237119_());
        this.npcName     = npcName;
        this.message     = message;
        this.dialogueId  = dialogueId;
        this.questStage  = questStage;
        this.confirmText = confirmText;
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_86600_() {
        long now = System.currentTimeMillis();
        // At most one character is revealed per call. When calls come more than 22 ms apart, the
        // rate is simply one character per call.
        if (currentChar < message.length() && now - lastCharTime >= CHAR_INTERVAL_MS) {
            currentChar++;
            lastCharTime = now;
        }
    }

    @Override
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        boolean animDone = currentChar >= message.length();

        int boxX = BOX_MARGIN;
        // The box sits BOX_MARGIN above the bottom edge and is inset on both sides. With f_96544_
        // = 240 and f_96543_ = 320, this gives boxY = 125, boxW = 280, textX = 34 and textWrapW =
        // 252.
        int boxY = this.f_96544_ - BOX_HEIGHT - BOX_MARGIN;
        int boxW = this.f_96543_ - BOX_MARGIN * 2;

        // Text area bounds inside the box
        int textWrapW = boxW - BOX_PADDING * 2;
        int textX     = boxX + BOX_PADDING;

        // ── Box with border ──────────────────────────────────────────────────
        gui.m_280509_(boxX, boxY, boxX + boxW, boxY + BOX_HEIGHT, 0xBB0D0D0D);
        // These four 1-pixel strips form the border along the top, bottom, left and right edges
        // over the translucent fill.
        gui.m_280509_(boxX, boxY,                boxX + boxW, boxY + 1,         0xFF444444);
        gui.m_280509_(boxX, boxY + BOX_HEIGHT-1, boxX + boxW, boxY + BOX_HEIGHT, 0xFF444444);
        gui.m_280509_(boxX,           boxY, boxX + 1,           boxY + BOX_HEIGHT, 0xFF444444);
        gui.m_280509_(boxX + boxW-1,  boxY, boxX + boxW,        boxY + BOX_HEIGHT, 0xFF444444);

        // ── NPC name ─────────────────────────────────────────────────────────
        gui.m_280056_(this.f_96547_, npcName,
                textX, boxY + BOX_PADDING, 0xFFD700, false);

        // ── Divider ───────────────────────────────────────────────────────────
        int dividerY = boxY + BOX_PADDING + this.f_96547_.f_92710_ + 3;
        // The divider runs across the text area one font line plus 3 pixels below the name.
        gui.m_280509_(textX, dividerY, boxX + boxW - BOX_PADDING, dividerY + 1, 0xFF333333);

        // ── Typewriter message, wrapped to box width ──────────────────────────
        // This splits the full message into lines that fit the box width
        String displayed = message.substring(0, Math.min(currentChar, message.length()));
        // Only the revealed prefix is wrapped each frame, so a word can jump to the next line
        // while it is being typed.
        List<FormattedCharSequence> wrapped = this.f_96547_.m_92923_(
                Component.m_237113_(displayed), textWrapW);

        int textY = dividerY + 6;
        for (int i = 0; i < wrapped.size(); i++) {
            // Lines use a fixed 11-pixel step rather than the font height.
            gui.m_280649_(this.f_96547_, wrapped.get(i),
                    textX, textY + i * 11, 0xEEEEEE, false);
        }

        // ── Options — only after full message is shown ─────────────────────────
        if (animDone) {
            int lh       = this.f_96547_.f_92710_;
            // The options share one row on the bottom padding line of the box.
            int optionY  = boxY + BOX_HEIGHT - BOX_PADDING - lh;
            int closeW   = this.f_96547_.m_92895_(CLOSE_TEXT);
            int confirmW = this.f_96547_.m_92895_(confirmText);

            // Close is right-aligned and confirm sits OPTION_GAP to its left. With boxX 20, boxW
            // 280 and closeW 45, closeX = 241; with confirmW 60, confirmX = 157.
            int closeX   = boxX + boxW - BOX_PADDING - closeW;
            int confirmX = closeX - OPTION_GAP - confirmW;

            // Hit boxes with small padding
            int hit = 3;
            // Each hit box extends 3 pixels beyond the text on every side, so it is 6 pixels wider
            // and taller than the label.
            hoverHandOver = isInside(mouseX, mouseY, confirmX - hit, optionY - hit, confirmW + hit*2, lh + hit*2);
            hoverClose    = isInside(mouseX, mouseY, closeX   - hit, optionY - hit, closeW   + hit*2, lh + hit*2);

            // A label that is not hovered blinks between two greys, switching every 600 ms based
            // on wall-clock time.
            int confirmColor = hoverHandOver ? 0x55FF55
                    : (System.currentTimeMillis() / 600 % 2 == 0 ? 0xAAAAAA : 0x666666);
            gui.m_280056_(this.f_96547_, confirmText, confirmX, optionY, confirmColor, false);

            // The separator is centred 12 pixels right of the confirm label, which is the middle
            // of the 24-pixel gap.
            int sepX = confirmX + confirmW + 12;
            gui.m_280056_(this.f_96547_, "|", sepX - this.f_96547_.m_92895_("|") / 2, optionY, 0x444444, false);

            int closeColor = hoverClose ? 0xFF5555
                    : (System.currentTimeMillis() / 600 % 2 == 0 ? 0xAAAAAA : 0x666666);
            gui.m_280056_(this.f_96547_, CLOSE_TEXT, closeX, optionY, closeColor, false);

        } else {
            // Clearing the flags here means a click during the animation can never act on a stale
            // hover state.
            hoverHandOver = false;
            hoverClose    = false;
        }

        super.m_88315_(gui, mouseX, mouseY, partialTick);
    }

    /**
     * The rectangle is half-open, so a point on the right or bottom edge counts as outside.
     */
    private boolean isInside(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button (0) is handled here; other buttons go straight to the superclass.
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);

        // Click during animation → skip to show options
        if (currentChar < message.length()) {
            // The first click only finishes the text and is consumed, even if the cursor is where
            // an option will appear.
            currentChar = message.length();
            return true;
        }

        // The flags come from the last rendered frame's mouse position, not from the click
        // coordinates passed in.
        if (hoverHandOver) {
            // Confirm → send packet, server hands over items and opens next dialogue
            ModNetwork.CHANNEL.sendToServer(
                    new RequirementConfirmResponsePacket(dialogueId, questStage, true));
            // The response packet is sent before m_7379_ runs, so the server gets the confirmation
            // even though the screen then closes.
            m_7379_();
            return true;
        }
        if (hoverClose) {
            m_7379_(); // Close → do nothing
            return true;
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Every other key returns false without reaching the superclass.
        if (keyCode == 256) { m_7379_(); return true; } // Escape → Close
        return false;
    }
}
