/*
 * Client half of the lootbox feature. initClient ties packet handlers to screens. OverviewScreen
 * draws three shrines with box counts and sends a C2SStartRoll when one is clicked. RollScreen
 * plays a timed reel over the payload's display items and stops on its reward. Both screens size a
 * centred panel in their layout override, spawn particles from a throttled tick override and
 * redraw everything from wall-clock milliseconds, so animation speed does not follow frame rate. A
 * RollScreen moves one way from rolling to done, and a click when done returns to a new
 * OverviewScreen built from the counts the roll packet carried.
 */
package me.odin.horyzencore.lootbox;

import me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.C2SStartRoll;
import me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.LootboxType;
import me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.Particles;
import me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.Rarity;
import me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.RewardEntry;
import me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.RollPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;

import static me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.CHANNEL;
import static me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.c01;
import static me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.diamond;
import static me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.eIQ;
import static me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.eOC;
import static me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.eOE;
import static me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.eOQ;
import static me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.energyBeams;
import static me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.fill;
import static me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.fog;
import static me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.rRgb;
import static me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.rarPow;
import static me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.rect1;
import static me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.rgba;
import static me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.runeCircle;
import static me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.scaledW;
import static me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.txt;
import static me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.txtC;

public class HoryzenWeaponLootboxesClient {

    /**
     * Stores lambdas in the static clientHandler fields of the packet classes, so screens can only
     * open from packets after this has run. Each lambda builds a fresh screen from the packet's
     * values and passes it to the client instance; no screen state carries over between packets.
     * Registering HoryzenTooltipRarityRenderer by class hands its static listeners to the Forge
     * event bus.
     */
    public static void initClient() {
        HoryzenWeaponLootboxes.S2COpenOverview.clientHandler = (w, a, c) ->
                Minecraft.m_91087_().m_91152_(new OverviewScreen(w, a, c));
        // The three trailing counts are the box totals after the roll; RollScreen keeps them only
        // to build the next OverviewScreen and to show the rolled type's count.
        HoryzenWeaponLootboxes.S2COpenRoll.clientHandler = (payload, boxType, ww, aa, cc) ->
                Minecraft.m_91087_().m_91152_(new RollScreen(payload, boxType, ww, aa, cc));
        MinecraftForge.EVENT_BUS.register(HoryzenTooltipRarityRenderer.class);

        HoryzenLootboxShop.S2COpenDennisMenu.clientHandler = () ->
                Minecraft.m_91087_().m_91152_(new HoryzenLootboxShopClient.DennisMenuScreen());

        HoryzenLootboxShop.S2COpenShop.clientHandler = (w, a, c, currency, weaponPrice, armorPrice, charmPrice) ->
                Minecraft.m_91087_().m_91152_(new HoryzenLootboxShopClient.ShopScreen(w, a, c, currency, weaponPrice, armorPrice, charmPrice));
    }

// ============================================================
//  OVERVIEW SCREEN
// ============================================================

    public static class OverviewScreen extends Screen {
        /**
         * Design size of the panel in GUI units; every other length is a design value passed
         * through scale().
         */
        static final int BASE_WIDTH = 480, BASE_HEIGHT = 260;

        final int wBoxes, aBoxes, cBoxes;
        float uiScale;
        int panelX, panelY, panelWidth, panelHeight;
        /**
         * One slot per shrine, indexed like types and boxCount(), filled in by the layout
         * override.
         */
        int[] shrineX = new int[3], shrineY = new int[3], shrineWidth = new int[3], shrineHeight = new int[3];
        /**
         * Shrine i shows types[i] with boxCount(i), so the counts line up only if LootboxType
         * declares its constants in weapon, armor, charm order.
         */
        final LootboxType[] types = LootboxType.values();
        final Particles particles = new Particles();
        /**
         * Time of the last particle spawn pass; 0 makes the first tick spawn straight away.
         */
        long lastT = 0;
        /**
         * Start of the fade-in. It is set in the layout override, so each time layout runs the
         * fade starts over.
         */
        long openMs;

        OverviewScreen(int w, int a, int c) {
            super(Component.m_237113_("Reliquary"));
            wBoxes = w; aBoxes = a; cBoxes = c;
        }

        /**
         * Converts a design length to screen units with the current uiScale, rounding to the
         * nearest pixel.
         */
        int scale(int v) { return Math.round(v * uiScale); }

        /**
         * Any index other than 0 or 1 falls through to the charm count.
         */
        int boxCount(int i) {
            return switch (i) { case 0 -> wBoxes; case 1 -> aBoxes; default -> cBoxes; };
        }

        @Override
        protected void m_7856_() {
            super.m_7856_();
            openMs = System.currentTimeMillis();
            // The scale fits the smaller of the two axis ratios, times 0.92 for a margin, then
            // clamps to 0.68–1. With a 427x240 screen: 427/480 = 0.890 and 240/260 = 0.923. 0.890
            // × 0.92 = 0.818, so the panel is 393x213 at (17, 13). On a 960x540 screen the product
            // is 1.84, capped to 1.
            float fw = (float) this.f_96543_ / (float) BASE_WIDTH;
            float fh = (float) this.f_96544_ / (float) BASE_HEIGHT;
            uiScale     = Math.min(1f, Math.max(0.68f, Math.min(fw, fh) * 0.92f));
            panelWidth  = Math.round(BASE_WIDTH * uiScale);
            panelHeight = Math.round(BASE_HEIGHT * uiScale);
            panelX      = (this.f_96543_ - panelWidth) / 2;
            panelY      = (this.f_96544_ - panelHeight) / 2;

            // Shrines share the width left after three of them into four equal gaps: outer,
            // between, between, outer. In the 0.818 example sw = 90 and gap = (393 − 270) / 4 =
            // 30, giving x = 47, 167 and 287. The division remainder ends up past the last shrine.
            int sw  = scale(110), sh = scale(130);
            int gap = (panelWidth - 3 * sw) / 4;
            for (int i = 0; i < 3; i++) {
                shrineWidth[i]  = sw; shrineHeight[i] = sh;
                shrineX[i] = panelX + gap + i * (sw + gap);
                shrineY[i] = panelY + scale(55);
            }
        }

        @Override public boolean m_7043_() { return false; }

        @Override
        public void m_86600_() {
            super.m_86600_();
            long now = System.currentTimeMillis();
            // Spawns at most once per 80 ms however often this runs. Inside a pass, ash appears
            // along the panel's bottom edge with 22% chance and each shrine gets its own 12% roll
            // for an ember just below it.
            if (now - lastT > 80) {
                lastT = now;
                if (Math.random() < 0.22) particles.ash(panelX + scale(10), panelWidth - scale(20), panelY + panelHeight - scale(3), 1);
                for (int i = 0; i < 3; i++) {
                    if (Math.random() < 0.12)
                        particles.ember(shrineX[i], shrineWidth[i], shrineY[i] + shrineHeight[i] + scale(3), 1);
                }
            }
        }

        @Override
        public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
            this.m_280273_(g);
            long now = System.currentTimeMillis();
            // (now − openMs) / 700 is 0.5 at 350 ms and 1 at 700 ms; it drives the backdrop alpha
            // up from 0 toward 220.
            float fade = c01((now - openMs) / 700f);

            fill(g, 0, 0, f_96543_, f_96544_, rgba(0x000000, (int)(220 * fade)));

            // Border alpha swings about 125 ± 38, so 87 to 163, on a period of about 6.9 seconds.
            int ba = 125 + (int)(Math.sin(now / 1100.0) * 38);
            fill(g, panelX-1, panelY-1, panelX+panelWidth+1, panelY+panelHeight+1, rgba(0x8F6C34, ba));
            fill(g, panelX,   panelY,   panelX+panelWidth,   panelY+panelHeight,   rgba(0x050301, 168));
            fill(g, panelX+1, panelY+1, panelX+panelWidth-1, panelY+panelHeight-1, rgba(0x020100, 38));
            fill(g, panelX+1, panelY+1, panelX+panelWidth-1, panelY+scale(50),     rgba(0x130803, 36));
            fill(g, panelX+scale(20), panelY+1, panelX+panelWidth-scale(20), panelY+2, rgba(0xD4A850, 36));

            // Corner brackets pulse between alpha 55 and 165. The small corner squares use a third
            // of that.
            int oa  = 110 + (int)(Math.sin(now / 650.0) * 55);
            int cc1 = rgba(0xBE962A, oa);
            int cc2 = rgba(0xD0AE52, oa / 3);
            int ss  = scale(14);
            // The first three fills draw the top-left bracket and its square. The last three
            // mirror them in the bottom-right corner.
            fill(g, panelX+2,            panelY+2,            panelX+2+ss,              panelY+3,              cc1);
            fill(g, panelX+2,            panelY+2,            panelX+3,                 panelY+2+ss,           cc1);
            fill(g, panelX+scale(5),     panelY+scale(5),     panelX+scale(7),          panelY+scale(7),       cc2);
            fill(g, panelX+panelWidth-2-ss, panelY+panelHeight-3, panelX+panelWidth-2,  panelY+panelHeight-2,  cc1);
            fill(g, panelX+panelWidth-3, panelY+panelHeight-2-ss, panelX+panelWidth-2,  panelY+panelHeight-2,  cc1);
            fill(g, panelX+panelWidth-scale(7), panelY+panelHeight-scale(7), panelX+panelWidth-scale(5), panelY+panelHeight-scale(5), cc2);

            particles.draw(g);
            // Thirty drifting motes are computed from time alone, with no stored state. (sin + 1)
            // × 0.5 maps each wave into 0–1, so a mote stays inside the panel less an 8-unit
            // border. Each index has its own phase offset pi × 7.31. Alpha runs 5–40, every fourth
            // index shares one of four warm tints, and indices 0, 10 and 20 are 2 px instead of 1.
            for (int pi = 0; pi < 30; pi++) {
                double sd = pi * 7.31;
                int ppx = panelX + scale(8) + (int)((Math.sin(now/4000.0+sd)+1)*0.5*(panelWidth-scale(16)));
                int ppy = panelY + scale(6) + (int)((Math.cos(now/6000.0+sd*0.7)+1)*0.5*(panelHeight-scale(12)));
                int al  = 5 + (int)(Math.abs(Math.sin(now/2200.0+sd))*35);
                // Alpha is shifted into the top byte and ORed onto a 24-bit colour, giving ARGB.
                int col = switch(pi%4){ case 0->(al<<24)|0xF0C870; case 1->(al<<24)|0xC07828; case 2->(al<<24)|0x906020; default->(al<<24)|0xD49030;};
                int ps  = (pi % 10 == 0) ? 2 : 1;
                g.m_280509_(ppx, ppy, ppx+ps, ppy+ps, col);
            }
            // A second, faster set of 18 one-pixel flecks with alpha 3–16 and its own phase seeds.
            for (int pi = 0; pi < 18; pi++) {
                double sd = pi * 4.77 + 2.3;
                int fpx = panelX + scale(4) + (int)((Math.sin(sd*1.3+now/1100.0)+1)*0.5*(panelWidth-scale(8)));
                int fpy = panelY + scale(4) + (int)((Math.cos(sd*0.9+now/850.0)+1)*0.5*(panelHeight-scale(8)));
                int fa  = 3 + (int)(Math.abs(Math.sin(sd+now/560.0))*13);
                g.m_280509_(fpx, fpy, fpx+1, fpy+1, (fa<<24)|0xFFE8A0);
            }

            String title = "Open Lootbox";
            int tw = this.f_96547_.m_92895_(title);
            int tx = panelX + (panelWidth - tw) / 2;
            int ty = panelY + scale(10);
            // The title is drawn twice: a translucent black copy one pixel down-right as a shadow,
            // then the gold text on top.
            g.m_280056_(this.f_96547_, title, tx+1, ty+1, 0x50000000, false);
            g.m_280056_(this.f_96547_, title, tx,   ty,   0xFFE2C87A, false);
            fill(g, panelX+scale(12), panelY+scale(22), panelX+panelWidth-scale(12), panelY+scale(23), rgba(0xA07840, 112));
            fill(g, panelX+scale(12), panelY+scale(23), panelX+panelWidth-scale(12), panelY+scale(24), rgba(0xC8A060, 32));

            int total = wBoxes + aBoxes + cBoxes;
            int hovIdx = -1;
            for (int i = 0; i < 3; i++) {
                // Hit tests are half-open, so a shrine spans x from shrineX up to but not
                // including shrineX + width. The same test appears in the click override and must
                // stay in step with this one.
                boolean hov = mx >= shrineX[i] && mx < shrineX[i]+shrineWidth[i]
                        && my >= shrineY[i] && my < shrineY[i]+shrineHeight[i];
                if (hov) hovIdx = i;
                drawShrine(g, shrineX[i], shrineY[i], shrineWidth[i], shrineHeight[i],
                        hov, now, types[i], boxCount(i));
            }

            int bY = panelY + panelHeight - scale(34);
            fill(g, panelX+scale(14), bY-scale(4), panelX+panelWidth-scale(14), bY-scale(3), rgba(0xA07840, 112));
            fill(g, panelX+scale(14), bY-scale(3), panelX+panelWidth-scale(14), bY-scale(2), rgba(0xC8A060, 32));
            String ft; int fc;
            // The order of checks matters. An empty inventory shows "Nothing here." even while a
            // shrine is hovered. Hovering an empty shrine names its type. With no hover the footer
            // asks the player to pick.
            if      (total <= 0)               { ft = "Nothing here."; fc = rgba(0xAA3018, 200); }
            else if (hovIdx >= 0 && boxCount(hovIdx) > 0) { ft = "Open a " + types[hovIdx].displayName + " box"; fc = 0xFFE0B050; }
            else if (hovIdx >= 0)               { ft = "No " + types[hovIdx].displayName + " boxes left."; fc = rgba(0xAA3018, 200); }
            else                                { ft = "Pick one."; fc = 0xFF7B6548; }
            txtC(g, this.f_96547_, ft, panelX+panelWidth/2, bY+scale(3), fc, 0.66f);

            // The base draw runs last, so any widgets land on top of the custom art.
            super.m_88315_(g, mx, my, pt);
        }

        /**
         * Draws one shrine. It is "active" only when hovered and holding at least one box. Border
         * alpha is 150–210 and pulsing when active, 100 with boxes and 45 when empty; the same
         * three states pick the text colours.
         */
        void drawShrine(GuiGraphics g, int x, int y, int w, int h, boolean hov, long now, LootboxType type, int count) {
            boolean hasBoxes = count > 0;
            boolean active   = hov && hasBoxes;
            int ba = active ? 180 + (int)(Math.sin(now/800.0)*30) : hasBoxes ? 100 : 45;

            if (active) {
                fill(g, x-4, y-4, x+w+4, y+h+4, rgba(0xF0C060, 20));
                fill(g, x-1, y-1, x+w+1, y+h+1, rgba(0xD8A030, 55));
            }
            fill(g, x, y, x+w, y+h, rgba(hasBoxes ? 0x130C06 : 0x0C0604, 220));
            fill(g, x+1, y+1, x+w-1, y+h/3, rgba(0x241808, 55));
            rect1(g, x, y, w, h, rgba(hasBoxes ? 0xAA8840 : 0x3A2A10, ba));

            int cx2 = x + w / 2;
            // Active shrines bob up to ±3 px quickly and grow to 1.5 ± 0.1. Idle ones bob under a
            // pixel, which the int cast mostly flattens to 0, at scale 1.2.
            int bob = active ? (int)(Math.sin(now/240.0)*3.5) : (int)(Math.sin(now/900.0)*0.8);
            float sc = active ? 1.5f + 0.1f*(float)Math.sin(now/180.0) : 1.2f;
            var p = g.m_280168_();
            p.m_85836_();
            // Moves to the shrine centre at depth 100, scales, then shifts back by 8,8. This
            // centres the 16x16 item on that point at any scale, and the depth lifts it above the
            // fills. The push/pop pair keeps the transform from leaking into later drawing.
            p.m_252880_((float)cx2, (float)(y + scale(36) + bob), 100f);
            p.m_85841_(sc, sc, sc);
            p.m_252880_(-8f, -8f, 0);
            g.m_280480_(new ItemStack(type.displayItem), 0, 0);
            p.m_85849_();

            // Dark footer band holding the two name lines and the count, each centred on cx2 at
            // fixed offsets up from the bottom edge.
            fill(g, x+1, y+h-scale(42), x+w-1, y+h-1, rgba(0x0D0806, 200));
            fill(g, x+1, y+h-scale(43), x+w-1, y+h-scale(42), rgba(hasBoxes ? 0xB89040 : 0x3A2A10, 90));
            int nameCol = active ? 0xFFF0DB98 : hasBoxes ? 0xFFC5AF7B : 0xFF7B6548;
            int subCol  = active ? 0xFFE0B050 : hasBoxes ? 0xFF7B6548 : rgba(0x4A3A20, 180);
            txtC(g, this.f_96547_, type.line1, cx2, y+h-scale(38), nameCol, 0.72f);
            txtC(g, this.f_96547_, type.line2, cx2, y+h-scale(25), subCol, 0.6f);
            txtC(g, this.f_96547_, String.valueOf(count), cx2, y+h-scale(12),
                    count > 0 ? 0xFFC5AF7B : rgba(0x3A1A08, 180), 0.72f);
        }

        @Override
        public boolean m_6375_(double mx, double my, int btn) {
            // Any mouse button on any shrine plays the burst and sends C2SStartRoll for that type.
            // The box count is not checked here and the screen stays open. RollScreen is opened
            // only by the S2COpenRoll handler set in initClient.
            for (int i = 0; i < 3; i++) {
                if (mx >= shrineX[i] && mx < shrineX[i]+shrineWidth[i]
                        && my >= shrineY[i] && my < shrineY[i]+shrineHeight[i]) {
                    particles.burst(shrineX[i]+shrineWidth[i]/2f, shrineY[i]+shrineHeight[i]/2f, 50,
                            0xC88A20, 0xFFD76A, 0x9C5A12, 0xFFF0A8);
                    particles.spark(shrineX[i]+shrineWidth[i]/2f, shrineY[i]+shrineHeight[i]/2f, 25, 0xE0C050);
                    CHANNEL.sendToServer(new C2SStartRoll(types[i]));
                    return true;
                }
            }
            return super.m_6375_(mx, my, btn);
        }
    }

// ============================================================
//  ROLL SCREEN
// ============================================================

    public static class RollScreen extends Screen {
        /**
         * Design size of the roll panel and of the square altar slot, both passed through scale()
         * at layout.
         */
        static final int BASE_WIDTH = 420, BASE_HEIGHT = 310, ALTAR_SIZE = 82;

        final RollPayload payload;
        final LootboxType type;
        final int wAfter, aAfter, cAfter;
        final Rarity rarity;
        /**
         * Read once from rarPow in the constructor. It scales particle counts, flash strength,
         * shake amplitude and glow alpha throughout.
         */
        final float rarityPower;

        float uiScale;
        int panelX, panelY, panelWidth, panelHeight;
        int altarCenterX, altarCenterY, altarX, altarY, altarWidth, altarHeight;

        /**
         * startMs of -1 means not started; the first draw sets it. durationMs is fixed in the
         * constructor.
         */
        long startMs = -1, durationMs;
        /**
         * done follows rawT on every frame. burstDone makes the reveal burst fire exactly once.
         */
        boolean done = false, burstDone = false;
        long doneMs = 0;
        int lastIdx = -1;
        long lastSw = 0;
        boolean nmFlash = false;
        long nearMissMs = 0;

        final Particles particles = new Particles();
        long lastT = 0;

        /**
         * Duration is the payload's ticks at 50 ms each plus a rarity bonus, never under 8
         * seconds. Example: 60 ticks and RARE give 3000 + 5600 = 8600 ms; 20 ticks and COMMON give
         * 4800, raised to 8000. The switch has no default, so a new Rarity constant needs an arm
         * here, in the burst-count switch and in the message switch.
         */
        RollScreen(RollPayload p, LootboxType t, int ww, int aa, int cc) {
            super(Component.m_237113_("Lootbox"));
            payload  = p; type = t;
            wAfter = ww; aAfter = aa; cAfter = cc;
            rarity   = p.reward().rarity();
            rarityPower = rarPow(rarity);
            long baseMs  = p.durationTicks() * 50L;
            long rarityMs = switch (rarity) {
                case COMMON    ->  3800L; case UNCOMMON ->  4400L;
                case RARE      ->  5600L; case EPIC     ->  6800L;
                case LEGENDARY ->  8800L; case MYTHIC   -> 11200L;
                case GODLY     -> 14000L;
            };
            durationMs = Math.max(8000L, baseMs + rarityMs);
        }

        int scale(int v) { return Math.round(v * uiScale); }

        @Override
        protected void m_7856_() {
            super.m_7856_();
            float fw = (float) this.f_96543_ / (float) BASE_WIDTH;
            float fh = (float) this.f_96544_ / (float) BASE_HEIGHT;
            uiScale      = Math.min(1f, Math.max(0.68f, Math.min(fw, fh) * 0.92f));
            panelWidth   = Math.round(BASE_WIDTH * uiScale);
            panelHeight  = Math.round(BASE_HEIGHT * uiScale);
            panelX       = (this.f_96543_ - panelWidth) / 2;
            panelY       = (this.f_96544_ - panelHeight) / 2;
            // The altar is a square centred horizontally and 135 design units below the panel top.
            // Its top-left corner is worked back from that centre.
            altarWidth   = scale(ALTAR_SIZE); altarHeight = scale(ALTAR_SIZE);
            altarCenterX = panelX + panelWidth / 2;
            altarCenterY = panelY + scale(135);
            altarX = altarCenterX - altarWidth / 2;
            altarY = altarCenterY - altarHeight / 2;
        }

        @Override public boolean m_7043_() { return false; }
        @Override public boolean m_6913_() { return false; }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            // Any key while rolling jumps to the end and is consumed. Once done, keys go to
            // default handling.
            if (!done) { skipAnimation(); return true; }
            return super.m_7933_(keyCode, scanCode, modifiers);
        }

        @Override
        public boolean m_6375_(double mx, double my, int btn) {
            // While rolling a click only skips. After the reveal it replaces this screen with a
            // new OverviewScreen using the post-roll counts.
            if (!done) { skipAnimation(); return true; }
            Minecraft.m_91087_().m_91152_(new OverviewScreen(wAfter, aAfter, cAfter));
            return true;
        }

        /**
         * Moves the start back a full duration so the next frame computes rawT = 1. Because
         * burstDone is still false, the reveal burst and text timeline then play normally. This
         * also works before the first frame, since startMs is no longer negative afterwards.
         */
        private void skipAnimation() {
            startMs = System.currentTimeMillis() - durationMs;
        }

        @Override
        public void m_86600_() {
            super.m_86600_();
            long now = System.currentTimeMillis();
            // Particle passes are throttled to one per 55 ms. While rolling, embers rise under the
            // altar with chance 0.38 + 0.14 × rarityPower, which is always taken once rarityPower
            // passes about 4.4. After the reveal, embers span the panel floor and EPIC and higher
            // add soul particles around the altar. Ordinal comparisons treat Rarity's declaration
            // order as its ranking.
            if (now - lastT > 55) {
                lastT = now;
                if (Math.random() < 0.32)
                    particles.ash(panelX+scale(6), panelWidth-scale(12), panelY+panelHeight-scale(2), 1);
                if (!done && Math.random() < (0.38+0.14*rarityPower))
                    particles.ember(altarX-scale(8), altarWidth+scale(16), altarY+altarHeight+scale(3), 1);
                if (done && Math.random() < (0.22*rarityPower))
                    particles.ember(panelX+scale(4), panelWidth-scale(8), panelY+panelHeight-scale(2), 1+(int)(rarityPower/2));
                if (done && rarity.ordinal() >= Rarity.EPIC.ordinal() && Math.random() < (0.08*rarityPower))
                    particles.soul(altarCenterX, altarCenterY, scale(35), 1);
            }
        }

        /**
         * Maps linear time to reel progress as a weighted sum of six eased segments. The weights
         * add to 1.00 and each segment's input rises over its own window of x: 0–0.08, 0.08–0.16,
         * 0.16–0.50, 0.50–0.76, 0.76–0.93 and 0.93–1. The largest share, 0.42, sits in the third
         * window; only 0.06 is left for the last 7% of the time, which slows the stop.
         */
        float curve(float x0) {
            float x = c01(x0);
            float p1=0.02f,p2=0.06f,p3=0.42f,p4=0.28f,p5=0.16f,p6=0.06f;
            return c01(
                    p1*eIQ(c01(x/0.08f))
                            +p2*eOC(c01((x-0.08f)/0.08f))
                            +p3*eOC(c01((x-0.16f)/0.34f))
                            +p4*eOQ(c01((x-0.50f)/0.26f))
                            +p5*eOQ(c01((x-0.76f)/0.17f))
                            +p6*eOE(c01((x-0.93f)/0.07f))
            );
        }

        @Override
        public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
            this.m_280273_(g);
            long now = System.currentTimeMillis();
            // The clock starts on the first drawn frame rather than at construction, so time spent
            // before the screen appears is not counted.
            if (startMs < 0) startMs = now;
            float rawT = Math.min(1f, (float)(now-startMs) / durationMs);
            float prog = curve(rawT);
            done = rawT >= 1f;

            // The reel position is progress times stopIndex, floored and kept between 0 and the
            // last display item by Mth.m_14045_. Example: stopIndex 40 and prog 0.5 give index 20.
            // When done it is forced to stopIndex, so the final frame always shows that entry.
            float fIdx = prog * payload.stopIndex();
            int idx = Mth.m_14045_((int)fIdx, 0, payload.displayItems().size()-1);
            if (done) idx = payload.stopIndex();

            boolean sw = false;
            // lastSw marks each item change and drives the shake, the altar flash and the ghost
            // copy below. Passing an EPIC-or-higher entry that is not the stop entry throws sparks
            // in its rarity colour, three more per ordinal step.
            if (idx != lastIdx) {
                sw = true; lastSw = now; lastIdx = idx;
                RewardEntry cur = payload.displayItems().get(idx);
                if (!done && cur.rarity().ordinal() >= Rarity.EPIC.ordinal() && idx != payload.stopIndex()) {
                    nmFlash = true; nearMissMs = now;
                    particles.spark(altarCenterX, altarCenterY, 4+cur.rarity().ordinal()*3, rRgb(cur.rarity()));
                }
            }

            RewardEntry curE  = payload.displayItems().get(idx);
            int         curRgb = rRgb(curE.rarity());
            int         finRgb = rRgb(rarity);

            // Runs on the first done frame only. The burst count rises by rarity from 140 to 600
            // and a third of that in sparks follows. The palette switch covers RARE and up; COMMON
            // and UNCOMMON take the default bronze set. EPIC and higher also release souls.
            if (done && !burstDone) {
                burstDone = true; doneMs = now;
                int bc = switch (rarity) {
                    case COMMON->140; case UNCOMMON->140; case RARE->200; case EPIC->280;
                    case LEGENDARY->370; case MYTHIC->480; case GODLY->600;
                };
                int c1,c2,c3,c4;
                switch(rarity) {
                    case RARE      -> { c1=0x2C74FF; c2=0x76A5FF; c3=0x3D4CFF; c4=0xC4E2FF; }
                    case EPIC      -> { c1=0x6A30D6; c2=0xAF7CFF; c3=0xD060FF; c4=0xFFD2FF; }
                    case LEGENDARY -> { c1=0xD0961A; c2=0xFFDD74; c3=0xFFB12D; c4=0xFFF3B0; }
                    case MYTHIC    -> { c1=0xD13F93; c2=0xFF81CC; c3=0xB94BFF; c4=0xFFD4F1; }
                    case GODLY     -> { c1=0xF6D348; c2=0xFFF7B0; c3=0xFFFFFF; c4=0xFFC938; }
                    default        -> { c1=0x8A6A30; c2=0xB48A4A; c3=0x7A4A18; c4=0xF0D090; }
                }
                particles.burst(altarCenterX, altarCenterY, bc, c1, c2, c3, c4);
                particles.spark(altarCenterX, altarCenterY, bc/3, finRgb);
                particles.ember(panelX+scale(4), panelWidth-scale(8), panelY+panelHeight-scale(2),
                        22+(int)(rarityPower*18));
                if (rarity.ordinal() >= Rarity.EPIC.ordinal())
                    particles.soul(altarCenterX, altarCenterY, scale(45), 10+(int)(rarityPower*8));
            }

            fill(g, 0, 0, f_96543_, f_96544_, rgba(0x000000, 225));

            // Extra darkening ramps up from rawT 0.48. The ratio (rawT − 0.48) / 0.28 reaches 1 at
            // 0.76; at 0.62 it is 0.5, adding alpha 27 on top of the base 225.
            if (rawT > 0.48f && !done) {
                float dp = c01((rawT-0.48f)/0.28f);
                fill(g, 0, 0, f_96543_, f_96544_, rgba(0x000000, (int)(dp*55)));
            }

            // Reveal flash in the final rarity colour. It fades quadratically over 280 + 140 ×
            // rarityPower ms from alpha 55 + 90 × rarityPower. With power 2 it lasts 560 ms from
            // 235, and at 280 ms it is (0.5)² × 235 ≈ 58. MYTHIC and higher add a white flash over
            // 180 ms starting at 65.
            if (done) {
                float ft  = c01((now - doneMs) / (280f + 140f * rarityPower));
                float inv = 1 - ft;
                int fa = (int)(inv * inv * (55f + 90f * rarityPower));
                if (fa > 0) fill(g, 0, 0, f_96543_, f_96544_, rgba(finRgb, fa));
                if (rarity.ordinal() >= Rarity.MYTHIC.ordinal()) {
                    float wf = c01((now - doneMs)/180f);
                    int wa = (int)((1-wf)*(1-wf)*65f);
                    if (wa > 0) fill(g, 0, 0, f_96543_, f_96544_, rgba(0xFFFFFF, wa));
                }
            }

            // Screen shake has three sources. A faint tremor runs while rawT is 0.14–0.52. After
            // the reveal it is replaced, not added to, by a decaying shake of up to 4 ×
            // rarityPower px wide. Each item change adds a 70 ms linear jolt on top while rolling.
            float shX = 0, shY = 0;
            if (rawT > 0.14f && rawT < 0.52f) {
                shX = (float)Math.sin(now*0.7)*0.7f;
                shY = (float)Math.cos(now*0.5)*0.35f;
            }
            if (done) {
                float t   = c01((now-doneMs)/(550f+120f*rarityPower));
                float inv = 1-t;
                shX = (float)Math.sin((now-doneMs)*0.24)*inv*rarityPower*4f;
                shY = (float)Math.cos((now-doneMs)*0.18)*inv*rarityPower*1.6f;
            }
            if (!done && now-lastSw < 70) {
                float j = 1f - (float)(now-lastSw)/70f;
                shX += (float)Math.sin(now*1.6)*j*1.4f;
                shY += (float)Math.cos(now*1.2)*j*0.7f;
            }
            // The shake is applied by translating the whole pose. The full-screen fills above are
            // drawn before this push and stay still. Everything down to the matching pop,
            // including particles, moves together.
            var pose = g.m_280168_();
            pose.m_85836_();
            pose.m_252880_(shX, shY, 0f);

            int rba = 125 + (int)(Math.sin(now / 1100.0) * 38);
            fill(g, panelX-1, panelY-1, panelX+panelWidth+1, panelY+panelHeight+1, rgba(0x8F6C34, rba));
            fill(g, panelX,   panelY,   panelX+panelWidth,   panelY+panelHeight,   rgba(0x050301, 168));
            fill(g, panelX+1, panelY+1, panelX+panelWidth-1, panelY+panelHeight-1, rgba(0x020100, 38));
            fill(g, panelX+1, panelY+1, panelX+panelWidth-1, panelY+scale(50),     rgba(0x130803, 36));
            fill(g, panelX+scale(20), panelY+1, panelX+panelWidth-scale(20), panelY+2, rgba(0xD4A850, 36));
            int roa  = 110 + (int)(Math.sin(now / 650.0) * 55);
            int rcc1 = rgba(0xBE962A, roa);
            int rcc2 = rgba(0xD0AE52, roa / 3);
            int rss  = scale(14);
            fill(g, panelX+2,               panelY+2,               panelX+2+rss,             panelY+3,              rcc1);
            fill(g, panelX+2,               panelY+2,               panelX+3,                 panelY+2+rss,          rcc1);
            fill(g, panelX+scale(5),        panelY+scale(5),        panelX+scale(7),          panelY+scale(7),       rcc2);
            fill(g, panelX+panelWidth-2-rss, panelY+panelHeight-3,  panelX+panelWidth-2,     panelY+panelHeight-2,  rcc1);
            fill(g, panelX+panelWidth-3,    panelY+panelHeight-2-rss, panelX+panelWidth-2,   panelY+panelHeight-2,  rcc1);
            fill(g, panelX+panelWidth-scale(7), panelY+panelHeight-scale(7), panelX+panelWidth-scale(5), panelY+panelHeight-scale(5), rcc2);

            fog(g, panelX+scale(7), panelY+scale(32), panelWidth-scale(14), panelHeight-scale(42), now, 18);

            String title = "Lootbox";
            int tw = this.f_96547_.m_92895_(title);
            int tx = panelX + (panelWidth - tw) / 2;
            int ty = panelY + scale(10);
            g.m_280056_(this.f_96547_, title, tx+1, ty+1, 0x50000000, false);
            g.m_280056_(this.f_96547_, title, tx,   ty,   0xFFE2C87A, false);
            fill(g, panelX+scale(10), panelY+scale(22), panelX+panelWidth-scale(10), panelY+scale(23), rgba(0xA07840, 112));
            fill(g, panelX+scale(10), panelY+scale(23), panelX+panelWidth-scale(10), panelY+scale(24), rgba(0xC8A060, 32));

            // Picks the count by enum constant, not by position, so it does not depend on
            // declaration order. The switch must cover every LootboxType.
            int typeCount = switch(type) { case WEAPON->wAfter; case ARMOR->aAfter; case CHARM->cAfter; };
            String cs = type.displayName + " boxes: " + typeCount;
            txt(g, this.f_96547_, cs,
                    panelX + panelWidth - scaledW(this.f_96547_, cs, 0.58f) - scale(10), panelY+scale(14),
                    0xFF7B6548, 0.58f);

            if (!done) {
                // Skip hint pulses between alpha 12 and 48 and disappears once done.
                int skipA = 30 + (int)(Math.sin(now/400.0)*18);
                txtC(g, this.f_96547_, "[ Skip ]", panelX+panelWidth/2, panelY+panelHeight-scale(12),
                        rgba(0x6A5A38, skipA), 0.5f);
            }

            int rRX = scale(78);
            int rRY = scale(64);
            // The rune circle lights up over the first 28% of the roll. Beams start after 6% and
            // use a slower ramp of rawT / 0.35.
            float rLit = c01(rawT / 0.28f);
            runeCircle(g, altarCenterX, altarCenterY, rRX, rRY, 18, rLit, now);
            if (rawT > 0.06f)
                energyBeams(g, altarCenterX, altarCenterY, rRX-scale(6), rRY-scale(6), 18,
                        c01(rawT/0.35f), now);

            // While rolling, the altar frame takes the rarity of the item currently shown. After
            // the reveal it takes the final rarity.
            drawAltar(g, altarX, altarY, altarWidth, altarHeight,
                    done ? rarity : curE.rarity(), done, now);

            // A 110 ms flash in the current item's colour follows each item change, fading as the
            // square of the remaining fraction from alpha 90.
            if (!done && now-lastSw < 110) {
                float f = 1f-(float)(now-lastSw)/110f;
                fill(g, altarX+3, altarY+3, altarX+altarWidth-3, altarY+altarHeight-3,
                        rgba(curRgb, (int)(f*f*90f)));
            }

            // RARE and higher get a frame outside the altar. It sits scale(12) + rarityPower ×
            // scale(6) out, is 3 units thick, fades in over 450 ms, and its alpha is (22 ± 14) ×
            // rarityPower × ht. LEGENDARY and higher add a thin horizontal and vertical cross
            // through the centre.
            if (done && rarity.ordinal() >= Rarity.RARE.ordinal()) {
                float ht = c01((now-doneMs)/450f);
                int ha   = (int)((22+Math.sin(now/130.0)*14)*rarityPower*ht);
                int ext  = scale(12)+(int)(rarityPower*scale(6));
                fill(g, altarX-ext, altarY-ext,           altarX+altarWidth+ext, altarY-ext+scale(3),          rgba(finRgb, ha));
                fill(g, altarX-ext, altarY+altarHeight+ext-scale(3), altarX+altarWidth+ext, altarY+altarHeight+ext,  rgba(finRgb, ha));
                fill(g, altarX-ext, altarY-ext,           altarX-ext+scale(3), altarY+altarHeight+ext,         rgba(finRgb, ha));
                fill(g, altarX+altarWidth+ext-scale(3), altarY-ext, altarX+altarWidth+ext, altarY+altarHeight+ext, rgba(finRgb, ha));
                if (rarity.ordinal() >= Rarity.LEGENDARY.ordinal()) {
                    int ra = (int)((12+Math.sin(now/90.0)*10)*rarityPower*ht);
                    fill(g, altarCenterX-scale(70), altarCenterY, altarCenterX+scale(70), altarCenterY+1, rgba(finRgb, ra));
                    fill(g, altarCenterX, altarCenterY-scale(48), altarCenterX+1, altarCenterY+scale(48),  rgba(finRgb, ra));
                    if (rarity.ordinal() >= Rarity.GODLY.ordinal()) {
                        // GODLY adds four diagonal rays of single pixels. Alpha falls linearly
                        // from ra at the centre to near 0 at distance scale(50). With scale(50) =
                        // 41, the pixel at d = 20 gets ra × (1 − 20/41), about half.
                        for (int d = 0; d < scale(50); d++) {
                            int da = (int)(ra*(1f-(float)d/scale(50)));
                            fill(g, altarCenterX+d, altarCenterY-d, altarCenterX+d+1, altarCenterY-d+1, rgba(finRgb, da));
                            fill(g, altarCenterX-d, altarCenterY-d, altarCenterX-d+1, altarCenterY-d+1, rgba(finRgb, da));
                            fill(g, altarCenterX+d, altarCenterY+d, altarCenterX+d+1, altarCenterY+d+1, rgba(finRgb, da));
                            fill(g, altarCenterX-d, altarCenterY+d, altarCenterX-d+1, altarCenterY+d+1, rgba(finRgb, da));
                        }
                    }
                }
            }

            // The stack comes from the entry currently shown, not from the reward, so it changes
            // on each reel step. When m_41619_ reports true nothing is drawn.
            ItemStack stack = curE.createStack();
            if (!stack.m_41619_()) {
                int   bob = 0;
                float iSc = 2.4f;
                // While rolling the item bobs ±1 px. Its scale grows from 2.4 once rawT passes
                // 0.68: at 0.9 it is 2.4 + 0.22 × 1.2 ≈ 2.66. After the reveal, scale 3.0 is
                // multiplied by a pop that rises and falls over 400 ms, peaking at 200 ms at 1.20
                // + 0.07 × rarityPower. A slow bob grows in over 1.2 s.
                if (!done) {
                    bob  = (int)(Math.sin(now/170.0)*1.5);
                    iSc += c01(rawT-0.68f)*1.2f;
                } else {
                    float popT = c01((now-doneMs)/400f);
                    float pop  = 1f+(float)Math.sin(popT*Math.PI)*(0.20f+rarityPower*0.07f);
                    iSc = 3.0f*pop;
                    float settle = c01((now-doneMs)/1200f);
                    bob = (int)(Math.sin(now/320.0)*3.5*settle);
                }

                pose.m_85836_();
                pose.m_252880_((float)altarCenterX, (float)(altarCenterY+bob), 100f);
                pose.m_85841_(iSc, iSc, iSc);
                pose.m_252880_(-8f, -8f, 0);
                g.m_280480_(stack, 0, 0);
                pose.m_85849_();

                // During the fast part of the reel, for 60 ms after each change, a second copy at
                // 92% size is drawn 2 px higher and one depth step behind the main item.
                if (!done && rawT > 0.14f && rawT < 0.53f && now-lastSw < 60) {
                    pose.m_85836_();
                    pose.m_252880_((float)altarCenterX, (float)(altarCenterY-2), 99f);
                    pose.m_85841_(iSc*0.92f, iSc*0.92f, iSc*0.92f);
                    pose.m_252880_(-8f, -8f, 0);
                    g.m_280480_(stack, 0, 0);
                    pose.m_85849_();
                }
            }

            particles.draw(g);

            // Text baseline sits under the altar. In the done branch each element appears when its
            // phase value goes above zero, staggered by start arguments of 80, 300, 560 and 1000
            // ms after the reveal.
            int tY = altarY + altarHeight + scale(32);
            if (done) {
                long since  = now - doneMs;
                float pgL = HoryzenWeaponLootboxes.phase(since,  80f, 350f);
                float pgR = HoryzenWeaponLootboxes.phase(since, 300f, 320f);
                float pgN = HoryzenWeaponLootboxes.phase(since, 560f, 380f);
                float pgS = HoryzenWeaponLootboxes.phase(since,1000f, 420f);

                if (pgL > 0f) {
                    // The divider grows out from the centre to half the panel width less
                    // scale(18), with alpha rising alongside it.
                    int lH = (int)(pgL * (panelWidth/2 - scale(18)));
                    fill(g, altarCenterX-lH, tY, altarCenterX+lH, tY+1, rgba(finRgb, (int)(pgL*210f)));
                    fill(g, altarCenterX-lH, tY+1, altarCenterX+lH, tY+2, rgba(0x000000, (int)(pgL*80f)));
                }
                if (pgR > 0f) {
                    String rt = rarity.displayName;
                    int a = (int)(pgR*250f);
                    // Label scale starts at 0.92 and settles to 0.86 once pgR reaches one third.
                    float sc = 0.86f + 0.06f*(1f-c01(pgR*3f));
                    HoryzenWeaponLootboxes.txtC(g, this.f_96547_, rt, altarCenterX, tY+scale(8), rgba(finRgb, a), sc);
                }
                if (pgN > 0f) {
                    // The name comes from the payload's reward, cut by fitText to fit the panel
                    // width less scale(36) at the 0.94 text scale.
                    String raw = getItemName(payload.reward().createStack());
                    String nm  = HoryzenWeaponLootboxes.fitText(this.f_96547_, raw, panelWidth-scale(36), 0.94f);
                    int a = (int)(pgN*245f);
                    HoryzenWeaponLootboxes.txtC(g, this.f_96547_, nm, altarCenterX, tY+scale(24), rgba(0xFFF0DB98, a), 0.94f);
                    if (pgN > 0.25f) {
                        int ulW = scaledW(this.f_96547_, nm, 0.94f)+scale(24);
                        // The underline and diamond wait until pgN passes 0.25. (pgN − 0.25) /
                        // 0.75 then maps 0.25–1 onto 0–1 for their alpha.
                        float ulA = (pgN-0.25f)/0.75f;
                        fill(g, altarCenterX-ulW/2, tY+scale(37), altarCenterX+ulW/2, tY+scale(38), rgba(finRgb, (int)(ulA*75f)));
                        diamond(g, altarCenterX, tY+scale(37), rgba(finRgb, (int)(ulA*160f)));
                    }
                }
                if (pgS > 0f) {
                    String pr = switch(rarity) {
                        case COMMON    -> "aight";           case UNCOMMON  -> "not bad";
                        case RARE      -> "worth keeping";   case EPIC      -> "now we're talking";
                        case LEGENDARY -> "lowk fire";        case MYTHIC    -> "lucky boy (or girl)";
                        case GODLY     -> "...";
                    };
                    // Alpha is pgS times a pulse of 35–155.
                    int a = (int)(pgS*(95+(int)(Math.sin(now/260.0)*60)));
                    HoryzenWeaponLootboxes.txtC(g, this.f_96547_, pr, altarCenterX, tY+scale(50), rgba(0xFFE0B050, a), 0.63f);
                    // The continue prompt starts 2.2 s after the reveal. Clicks already work
                    // before it shows, because the click override checks only done.
                    float pgC = HoryzenWeaponLootboxes.phase(since, 2200f, 600f);
                    if (pgC > 0f) {
                        int ca = (int)(pgC*(55+(int)(Math.sin(now/300.0)*38)));
                        HoryzenWeaponLootboxes.txtC(g, this.f_96547_, "[ click to continue ]", altarCenterX, tY+scale(66),
                                rgba(0x8A7A50, ca), 0.52f);
                    }
                }
            } else {
                String inv;
                // Caption chosen by rawT band. The checks run in ascending order, so each branch
                // covers from the previous threshold up to its own, and the final else covers 0.94
                // to 1.
                if (rawT < 0.04f) inv = "Your loot is underway";
                else if (rawT < 0.08f) inv = "Your loot is underway";
                else if (rawT < 0.16f) inv = "You are good";
                else if (rawT < 0.32f) inv = "I like you";
                else if (rawT < 0.50f) inv = "The forge screams";
                else if (rawT < 0.62f) inv = "Good";
                else if (rawT < 0.76f) inv = "Play brightmoor ^^";
                else if (rawT < 0.86f) inv = "One remains";
                else if (rawT < 0.94f) inv = "The final breath";
                else inv = "Here you go gng";
                int a = 65+(int)(Math.sin(now/220.0)*42);
                HoryzenWeaponLootboxes.txtC(g, this.f_96547_, inv, altarCenterX, tY+scale(14), rgba(0xFF7B6548, a), 0.68f);
                // Nine progress dots spaced scale(10) apart, centred on the altar. Dot i lights
                // when rawT passes i/9, so dot 0 lights on the first frame after the start and dot
                // 8 after about 89%.
                int dC = 9, dSp = scale(10), dW = (dC-1)*dSp, dX = altarCenterX-dW/2, dY = tY+scale(30);
                for (int i = 0; i < dC; i++) {
                    float thr = (float)i/dC;
                    boolean lit = rawT > thr;
                    if (lit) {
                        float p = 0.55f+0.45f*(float)Math.sin(now/260.0+i);
                        int da = (int)(p*180f);
                        fill(g, dX+i*dSp-1, dY-1, dX+i*dSp+3, dY+3, rgba(0xC4A038, da/3));
                        fill(g, dX+i*dSp,   dY,   dX+i*dSp+2, dY+2, rgba(0xD4B048, da));
                    } else {
                        fill(g, dX+i*dSp, dY, dX+i*dSp+2, dY+2, rgba(0x2A1A08, 25));
                    }
                }
            }

            // Pops the shake transform before the base draw so any widgets are not shaken.
            pose.m_85849_();

            super.m_88315_(g, mx, my, pt);
        }

        /**
         * Draws the altar frame in one of two styles. When rev is true it uses stacked rings in
         * the rarity colour: alpha bA/4, bA/2 and bA from the outside in, with bA = (210 + 80 ×
         * rarityPower) × p and p between 0.1 and 1. Otherwise it draws a dim bronze frame with
         * only a faint top line in the current rarity colour.
         */
        void drawAltar(GuiGraphics g, int x, int y, int w, int h, Rarity cur, boolean rev, long now) {
            int rgb = rRgb(cur);
            fill(g, x, y, x+w, y+h, rgba(0x020101, 252));
            fill(g, x+3, y+3, x+w-3, y+h/4, rgba(0x141008, rev ? 32 : 10));

            if (rev) {
                float p = 0.55f+0.45f*(float)Math.sin(now/130.0);
                int bA = (int)((210f+80f*rarityPower)*p);
                rect1(g, x-3, y-3, w+6, h+6, rgba(rgb, bA/4));
                rect1(g, x-2, y-2, w+4, h+4, rgba(rgb, bA/2));
                rect1(g, x-1, y-1, w+2, h+2, rgba(rgb, bA));
                rect1(g, x,   y,   w,   h,   rgba(0xFFF0C0, (int)(p*55)));
                rect1(g, x+1, y+1, w-2, h-2, rgba(rgb, bA/3));
                rect1(g, x+2, y+2, w-4, h-4, rgba(rgb, bA/5));
                fill(g, x+4, y+4, x+w-4, y+h-4, rgba(rgb, (int)((12+Math.sin(now/80.0)*7)*rarityPower)));
            } else {
                float p = 0.72f+0.28f*(float)Math.sin(now/450.0);
                int bA = (int)(95f*p);
                rect1(g, x-1, y-1, w+2, h+2, rgba(0x1A0E04, 210));
                rect1(g, x,   y,   w,   h,   rgba(0x5A4218, bA));
                rect1(g, x+1, y+1, w-2, h-2, rgba(0xFFF0C0, 5));
                rect1(g, x+2, y+2, w-4, h-4, rgba(0x2A1808, bA/2));
                fill(g, x+4, y+1, x+w-4, y+2, rgba(rgb, 22));
            }

            // Corner squares are 3x3. When revealed they pulse in the rarity colour at alpha
            // 160–260; otherwise they are fixed at 50 in dull bronze.
            int rA = rev ? 210+(int)(Math.sin(now/140.0)*50) : 50;
            int rc = rev ? rgb : 0x6A5020;
            fill(g, x+2,        y+2,         x+5,        y+5,        rgba(rc, rA));
            fill(g, x+w-5,      y+2,         x+w-2,      y+5,        rgba(rc, rA));
            fill(g, x+2,        y+h-5,       x+5,        y+h-2,      rgba(rc, rA));
            fill(g, x+w-5,      y+h-5,       x+w-2,      y+h-2,      rgba(rc, rA));
            fill(g, x+5,        y+2,         x+w-5,      y+3,        rgba(0xA08030, rev ? 60 : 12));
            fill(g, x+5,        y+h-3,       x+w-5,      y+h-2,      rgba(0x060402, 75));
        }

        /**
         * Returns "Unknown" when m_41619_ reports true, otherwise the stack's display name as a
         * plain string.
         */
        static String getItemName(ItemStack s) {
            return s.m_41619_() ? "Unknown" : s.m_41786_().getString();
        }
    }
}
