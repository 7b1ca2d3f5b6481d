/*
 * Client-side lootbox screens, both built the same way. A layout pass picks a scale factor and
 * pixel rectangles from the screen extents. A timed pass spawns ash and ember particles along
 * those rectangles. The draw pass paints an animated panel and cards from the current wall-clock
 * time. The click handler hit-tests the same rectangles and sends a request over
 * HoryzenWeaponLootboxes.CHANNEL. DennisMenuScreen offers two cards that request the open overview
 * or the shop, and ShopScreen lists three box types with counts and prices given to its
 * constructor and sends a buy request for an affordable one.
 */
package me.odin.horyzencore.lootbox;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Only groups the two screens as static nested classes and holds no state of its own.
 */
public class HoryzenLootboxShopClient {

    /**
     * Two-card menu whose left card requests the open-boxes overview and whose right card requests
     * the shop; hover and click use identical rectangles.
     */
    public static class DennisMenuScreen extends Screen {

        /**
         * Design size of the panel in unscaled pixels; every other measurement goes through
         * scale(), so the whole layout shrinks by the same factor.
         */
        static final int BW = 380, BH = 220;

        /**
         * Set by m_7856_ and held between 0.68 and 1, so the panel never grows past its design
         * size.
         */
        float uiScale;
        int panelX, panelY, panelWidth, panelHeight;
        int leftX, leftY, leftWidth, leftHeight;
        int rightX, rightY, rightWidth, rightHeight;

        final HoryzenWeaponLootboxes.Particles particles = new HoryzenWeaponLootboxes.Particles();
        /**
         * lastT starts at 0 so the first spawn check passes at once; openMs is the moment layout
         * last ran and is the zero point of the fade-in.
         */
        long lastT = 0, openMs;

        public DennisMenuScreen() { super(Component.m_237113_("Dennis")); }
        /**
         * Rounds to the nearest pixel, e.g. uiScale 0.775 turns scale(130) into 100.7, rounded to
         * 101.
         */
        int scale(int v) { return Math.round(v * uiScale); }

        /**
         * Recomputes scale, panel and card rectangles; drawing, ticking and clicking all read
         * these fields, so they are only valid after this has run.
         */
        @Override protected void m_7856_() {
            super.m_7856_();
            // Reset on every layout pass, so the backdrop fade restarts whenever layout runs
            // again.
            openMs = System.currentTimeMillis();

            float fw = this.f_96543_ / (float) BW, fh = this.f_96544_ / (float) BH;
            // Worked example for extents 320 by 200: 320/380 = 0.842, 200/220 = 0.909, and 0.842 ×
            // 0.92 = 0.775 becomes uiScale, giving a 294 by 170 panel. At 200 wide the raw value
            // 0.484 is raised to 0.68, so the 258-pixel panel spills past both edges (panelX =
            // -29).
            uiScale = Math.min(1f, Math.max(0.68f, Math.min(fw, fh) * 0.92f));

            panelWidth = Math.round(BW * uiScale);
            panelHeight = Math.round(BH * uiScale);
            // Center the panel
            panelX = (this.f_96543_ - panelWidth) / 2;
            // Integer division leaves an odd spare pixel on the right or bottom side.
            panelY = (this.f_96544_ - panelHeight) / 2;

            // Two buttons centered in panel
            int cW = scale(130), cH = scale(120);
            int gap = scale(20);
            leftWidth = rightWidth = cW;
            leftHeight = rightHeight = cH;

            // At uiScale 1 the left card starts at panelX + 190 - 10 - 130 = panelX + 50 and the
            // right card at panelX + 200, leaving a 20-pixel gap around the panel's middle.
            leftX  = panelX + panelWidth/2 - gap/2 - cW;
            leftY  = panelY + scale(55);
            rightX = panelX + panelWidth/2 + gap/2;
            rightY = panelY + scale(55);
        }

        /**
         * Always returns false.
         */
        @Override public boolean m_7043_() { return false; }

        @Override public void m_86600_() {
            super.m_86600_();
            long now = System.currentTimeMillis();
            // Throttles spawning to at most one pass per 80 ms no matter how often this runs; each
            // pass rolls each spawn independently.
            if (now - lastT > 80) {
                lastT = now;
                // Ash rises from along the panel's bottom edge with a 10-pixel inset on each side;
                // the embers below start 3 pixels under each card.
                if (Math.random() < 0.18) particles.ash(panelX + scale(10), panelWidth - scale(20), panelY + panelHeight - scale(3), 1);
                if (Math.random() < 0.10) particles.ember(leftX, leftWidth, leftY + leftHeight + scale(3), 1);
                if (Math.random() < 0.10) particles.ember(rightX, rightWidth, rightY + rightHeight + scale(3), 1);
            }
        }

        @Override public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
            this.m_280273_(g);
            long now = System.currentTimeMillis();
            // Elapsed time as a fraction of 700 ms passes through c01 and scales the backdrop
            // alpha of 220, e.g. 350 ms gives 0.5 before c01.
            float fade = HoryzenWeaponLootboxes.c01((now - openMs) / 700f);
            int alpha = (int)(220 * fade);
            HoryzenWeaponLootboxes.fill(g, 0, 0, this.f_96543_, this.f_96544_, HoryzenWeaponLootboxes.rgba(0x000000, alpha));

            // Background panel
            int ba = 125 + (int)(Math.sin(now / 1100.0) * 38);
            // Three stacked fills: a 1-pixel border just outside the panel, the dark body, and a
            // faint inner shade inset by 1.
            HoryzenWeaponLootboxes.fill(g, panelX-1, panelY-1, panelX+panelWidth+1, panelY+panelHeight+1, HoryzenWeaponLootboxes.rgba(0x8F6C34, ba));
            HoryzenWeaponLootboxes.fill(g, panelX, panelY, panelX+panelWidth, panelY+panelHeight, HoryzenWeaponLootboxes.rgba(0x050301, 0xa8));
            HoryzenWeaponLootboxes.fill(g, panelX+1, panelY+1, panelX+panelWidth-1, panelY+panelHeight-1, HoryzenWeaponLootboxes.rgba(0x020100, 0x26));
            // Top bar
            HoryzenWeaponLootboxes.fill(g, panelX+1, panelY+1, panelX+panelWidth-1, panelY+scale(50), HoryzenWeaponLootboxes.rgba(0x130803, 0x24));
            HoryzenWeaponLootboxes.fill(g, panelX+scale(20), panelY+1, panelX+panelWidth-scale(20), panelY+2, HoryzenWeaponLootboxes.rgba(0xD4A850, 0x24));
            // Corner ornaments
            int oa = 110 + (int)(Math.sin(now / 650.0)*55);
            int cc1 = HoryzenWeaponLootboxes.rgba(0xBE962A, oa), cc2 = HoryzenWeaponLootboxes.rgba(0xD0AE52, oa/3);
            int ss = scale(14);
            // These two fills form an L bracket at the top-left corner, each arm ss long and 1
            // pixel thick; the bottom-right bracket mirrors it.
            HoryzenWeaponLootboxes.fill(g, panelX+2, panelY+2, panelX+2+ss, panelY+3, cc1);
            HoryzenWeaponLootboxes.fill(g, panelX+2, panelY+2, panelX+3, panelY+2+ss, cc1);
            HoryzenWeaponLootboxes.fill(g, panelX+scale(5), panelY+scale(5), panelX+scale(7), panelY+scale(7), cc2);
            HoryzenWeaponLootboxes.fill(g, panelX+panelWidth-2-ss, panelY+panelHeight-3, panelX+panelWidth-2, panelY+panelHeight-2, cc1);
            HoryzenWeaponLootboxes.fill(g, panelX+panelWidth-3, panelY+panelHeight-2-ss, panelX+panelWidth-2, panelY+panelHeight-2, cc1);
            HoryzenWeaponLootboxes.fill(g, panelX+panelWidth-scale(7), panelY+panelHeight-scale(7), panelX+panelWidth-scale(5), panelY+panelHeight-scale(5), cc2);

            // Particles are drawn before the orbs, title and cards, so all of those paint over
            // them.
            particles.draw(g);
            // Drifting orbs
            for (int pi=0;pi<30;pi++) {
                // Orbs carry no state: position and alpha come only from the index-based phase sd
                // and the current time, so they drift smoothly between frames.
                double sd=pi*7.31;
                // (sin + 1) × 0.5 maps to 0..1, so x runs from panelX + scale(8) to scale(8) short
                // of the right edge; y does the same with a slower cosine.
                int ppx=panelX+scale(8)+(int)((Math.sin(now/4000.0+sd)+1)*0.5*(panelWidth-scale(16)));
                int ppy=panelY+scale(6)+(int)((Math.cos(now/6000.0+sd*0.7)+1)*0.5*(panelHeight-scale(12)));
                int al=5+(int)(Math.abs(Math.sin(now/2200.0+sd))*35);
                // Alpha stays below 41, so shifting it into the top byte and OR-ing in an RGB
                // colour gives a valid ARGB value.
                int col; switch(pi%4){case 0->col=al<<24|0xF0C870;case 1->col=al<<24|0xC07828;case 2->col=al<<24|0x906020;default->col=al<<24|0xD49030;}
                // Orbs 0, 10 and 20 draw as 2×2 squares; the rest are single pixels.
                int ps=pi%10==0?2:1;
                g.m_280509_(ppx,ppy,ppx+ps,ppy+ps,col);
            }
            // A second layer of 18 faster, fainter sparks with alpha 3 to 16.
            for (int pi=0;pi<18;pi++) {
                double sd=pi*4.77+2.3;
                int fpx=panelX+scale(4)+(int)((Math.sin(sd*1.3+now/1100.0)+1)*0.5*(panelWidth-scale(8)));
                int fpy=panelY+scale(4)+(int)((Math.cos(sd*0.9+now/850.0)+1)*0.5*(panelHeight-scale(8)));
                int fa=3+(int)(Math.abs(Math.sin(sd+now/560.0))*13);
                g.m_280509_(fpx,fpy,fpx+1,fpy+1,(fa<<24)|0xFFE8A0);
            }

            // Title
            String titleStr = "Lootbox";
            int tw = (int)(this.f_96547_.m_92895_(titleStr) * 1.0f);
            int tx = panelX + (panelWidth - tw) / 2;
            int ty = panelY + scale(10);
            // The translucent shadow is drawn first, offset by one pixel, so the gold title lands
            // on top of it.
            g.m_280056_(this.f_96547_, titleStr, tx+1, ty+1, 0x50000000, false);
            g.m_280056_(this.f_96547_, titleStr, tx,   ty,   0xFFE2C87A, false);

            // Divider below title
            HoryzenWeaponLootboxes.fill(g, panelX+scale(12), panelY+scale(22), panelX+panelWidth-scale(12), panelY+scale(23), HoryzenWeaponLootboxes.rgba(0xA07840, 0x70));
            HoryzenWeaponLootboxes.fill(g, panelX+scale(12), panelY+scale(23), panelX+panelWidth-scale(12), panelY+scale(24), HoryzenWeaponLootboxes.rgba(0xC8A060, 0x20));

            // Buttons
            boolean hovL = mx >= leftX && mx < leftX+leftWidth && my >= leftY && my < leftY+leftHeight;
            boolean hovR = mx >= rightX && mx < rightX+rightWidth && my >= rightY && my < rightY+rightHeight;

            // Both cards pass an empty second line, so only the label line shows.
            drawCard(g, leftX, leftY, leftWidth, leftHeight, hovL, now, Items.f_42686_, "Open boxes", "");
            drawCard(g, rightX, rightY, rightWidth, rightHeight, hovR, now, Items.f_42415_, "Buy boxes", "");

            // Bottom divider
            int bY = panelY + panelHeight - scale(28);
            HoryzenWeaponLootboxes.fill(g, panelX+scale(14), bY-scale(4), panelX+panelWidth-scale(14), bY-scale(3), HoryzenWeaponLootboxes.rgba(0xA07840, 0x70));
            HoryzenWeaponLootboxes.fill(g, panelX+scale(14), bY-scale(3), panelX+panelWidth-scale(14), bY-scale(2), HoryzenWeaponLootboxes.rgba(0xC8A060, 0x20));
            super.m_88315_(g, mx, my, pt);
        }

        /**
         * Draws a card in the order halo (hover only), body, top shade, outline, floating icon,
         * label band, then text; later fills cover earlier ones.
         */
        void drawCard(GuiGraphics g, int x, int y, int w, int h, boolean hov, long now, Item icon, String line1, String line2) {
            // Hovered outlines pulse between alpha 150 and 210; otherwise they stay at 100.
            int ba = hov ? 180+(int)(Math.sin(now/800.0)*30) : 0x64;
            if (hov) {
                HoryzenWeaponLootboxes.fill(g, x-4, y-4, x+w+4, y+h+4, HoryzenWeaponLootboxes.rgba(0xF0C060, 0x14));
                HoryzenWeaponLootboxes.fill(g, x-1, y-1, x+w+1, y+h+1, HoryzenWeaponLootboxes.rgba(0xD8A030, 0x37));
            }
            HoryzenWeaponLootboxes.fill(g, x, y, x+w, y+h, HoryzenWeaponLootboxes.rgba(0x130C06, 0xdc));
            HoryzenWeaponLootboxes.fill(g, x+1, y+1, x+w-1, y+h/3, HoryzenWeaponLootboxes.rgba(0x241808, 0x37));
            HoryzenWeaponLootboxes.rect1(g, x, y, w, h, HoryzenWeaponLootboxes.rgba(0xAA8840, ba));

            int cx = x + w/2;
            int bob = hov ? (int)(Math.sin(now/240.0)*3.5) : (int)(Math.sin(now/900.0)*0.8f);
            // Hovered icons bob by up to 3.5 pixels and breathe between scale 1.5 and 1.7;
            // otherwise they stay at 1.3.
            float sc = hov ? 1.6f+0.1f*(float)Math.sin(now/180.0) : 1.3f;
            // The transform is set up and removed around the single item draw, so later fills and
            // text use untransformed coordinates.
            PoseStack p2 = g.m_280168_(); p2.m_85836_();
            p2.m_252880_(cx, y+scale(34)+bob, 100);
            // The -8,-8 shift comes after scaling, so the 16-pixel item is centred on the anchor;
            // at sc 1.6 it covers 25.6 pixels around it.
            p2.m_85841_(sc,sc,sc); p2.m_252880_(-8,-8,0);
            g.m_280480_(new ItemStack(icon), 0, 0);
            p2.m_85849_();

            // Label dividers
            HoryzenWeaponLootboxes.fill(g, x+1, y+h-scale(36), x+w-1, y+h-1, HoryzenWeaponLootboxes.rgba(0x0D0806, 0xC8));
            HoryzenWeaponLootboxes.fill(g, x+1, y+h-scale(37), x+w-1, y+h-scale(36), HoryzenWeaponLootboxes.rgba(0xB89040, 0x5A));

            HoryzenWeaponLootboxes.txtC(g, this.f_96547_, line1, cx, y+h-scale(30), hov ? 0xFFF0DB98 : 0xFFC5AF7B, 0.76f);
            HoryzenWeaponLootboxes.txtC(g, this.f_96547_, line2, cx, y+h-scale(16), hov ? 0xFFE0B050 : 0xFF7B6548, 0.58f);
        }

        /**
         * Any mouse button on a card sends its request and returns true so the click goes no
         * further; clicks elsewhere go to the superclass.
         */
        @Override public boolean m_6375_(double mx, double my, int btn) {
            if (mx >= leftX && mx < leftX+leftWidth && my >= leftY && my < leftY+leftHeight) {
                HoryzenWeaponLootboxes.CHANNEL.sendToServer(new HoryzenWeaponLootboxes.C2SRequestOpenOverview()); return true; }
            if (mx >= rightX && mx < rightX+rightWidth && my >= rightY && my < rightY+rightHeight) {
                HoryzenWeaponLootboxes.CHANNEL.sendToServer(new HoryzenLootboxShop.C2SRequestShop()); return true; }
            return super.m_6375_(mx, my, btn);
        }
    }

    // ═════════════════════════════════════════════════════════════════════
    // SHOP SCREEN
    // ═════════════════════════════════════════════════════════════════════
    public static class ShopScreen extends Screen {

        /**
         * Design size of the shop panel, scaled the same way as the menu.
         */
        static final int BW = 480, BH = 280;

        /**
         * Final snapshots taken at construction: the counts, prices and affordability checks shown
         * here do not change while this screen object lives.
         */
        final int weaponBoxes, armorBoxes, commonBoxes, currency;
        final int weaponPrice, armorPrice, commonPrice;

        float uiScale;
        int panelX, panelY, panelWidth, panelHeight;
        /**
         * Rectangles of the three slots, indexed the same way as types, boxCount and price.
         */
        int[] slotX=new int[3], slotY=new int[3], slotWidth=new int[3], slotHeight=new int[3];

        /**
         * Slot i shows types[i] with the i-th count and price, so the enum's declaration order
         * decides which count and price each type gets; fewer than three constants would make
         * types[i] fail.
         */
        final HoryzenWeaponLootboxes.LootboxType[] types = HoryzenWeaponLootboxes.LootboxType.values();
        final HoryzenWeaponLootboxes.Particles particles = new HoryzenWeaponLootboxes.Particles();
        long lastT = 0, openMs;

        private static final String CURRENCY_NAME = "Coins";

        /**
         * The argument order is weapon, armor and common counts, then currency, then weapon, armor
         * and common prices.
         */
        public ShopScreen(int wb, int ab, int cb, int currency, int wp, int ap, int cp) {
            super(Component.m_237113_(""));
            this.weaponBoxes=wb; this.armorBoxes=ab; this.commonBoxes=cb; this.currency=currency;
            this.weaponPrice=wp; this.armorPrice=ap; this.commonPrice=cp;
        }

        int scale(int v) { return Math.round(v * uiScale); }
        /**
         * Index 0 is weapon and 1 is armor; any other index falls through to common, and price()
         * maps indices the same way.
         */
        int boxCount(int i) { return switch(i){ case 0->weaponBoxes; case 1->armorBoxes; default->commonBoxes; }; }
        int price(int i) { return switch(i){ case 0->weaponPrice; case 1->armorPrice; default->commonPrice; }; }

        @Override protected void m_7856_() {
            super.m_7856_();
            openMs = System.currentTimeMillis();
            float fw=this.f_96543_/(float)BW, fh=this.f_96544_/(float)BH;
            uiScale = Math.min(1f, Math.max(0.68f, Math.min(fw,fh)*0.92f));
            panelWidth=Math.round(BW*uiScale); panelHeight=Math.round(BH*uiScale);
            panelX=(this.f_96543_-panelWidth)/2; panelY=(this.f_96544_-panelHeight)/2;
            // gap spreads the leftover width into four equal spaces around three slots, e.g. at
            // uiScale 1: (480 - 345) / 4 = 33, putting slots at panelX + 33, +181 and +329.
            int sw=scale(115), sh=scale(145), gap=(panelWidth-3*sw)/4;
            for(int i=0;i<3;i++){
                slotWidth[i]=sw; slotHeight[i]=sh;
                slotX[i]=panelX+gap+i*(sw+gap);
                slotY[i]=panelY+scale(58);
            }
        }

        @Override public boolean m_7043_() { return false; }

        @Override public void m_86600_() {
            super.m_86600_();
            long now=System.currentTimeMillis();
            if(now-lastT>80){lastT=now;
                if(Math.random()<0.18) particles.ash(panelX+scale(10),panelWidth-scale(20),panelY+panelHeight-scale(3),1);
                // Each slot independently rolls a 10% chance for one ember below it on each gated
                // pass.
                for(int i=0;i<3;i++) if(Math.random()<0.10) particles.ember(slotX[i],slotWidth[i],slotY[i]+slotHeight[i]+scale(3),1);
            }
        }

        @Override public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
            this.m_280273_(g);
            long now=System.currentTimeMillis();
            float fade=HoryzenWeaponLootboxes.c01((now-openMs)/700f);
            int alpha=(int)(220*fade);
            HoryzenWeaponLootboxes.fill(g,0,0,this.f_96543_,this.f_96544_,HoryzenWeaponLootboxes.rgba(0x000000,alpha));

            // Background panel
            int ba=125+(int)(Math.sin(now/1100.0)*38);
            HoryzenWeaponLootboxes.fill(g,panelX-1,panelY-1,panelX+panelWidth+1,panelY+panelHeight+1,HoryzenWeaponLootboxes.rgba(0x8F6C34,ba));
            HoryzenWeaponLootboxes.fill(g,panelX,panelY,panelX+panelWidth,panelY+panelHeight,HoryzenWeaponLootboxes.rgba(0x050301,0xa8));
            HoryzenWeaponLootboxes.fill(g,panelX+1,panelY+1,panelX+panelWidth-1,panelY+panelHeight-1,HoryzenWeaponLootboxes.rgba(0x020100,0x26));
            // Top bar
            HoryzenWeaponLootboxes.fill(g,panelX+1,panelY+1,panelX+panelWidth-1,panelY+scale(50),HoryzenWeaponLootboxes.rgba(0x130803,0x24));
            HoryzenWeaponLootboxes.fill(g,panelX+scale(20),panelY+1,panelX+panelWidth-scale(20),panelY+2,HoryzenWeaponLootboxes.rgba(0xD4A850,0x24));
            // Corner ornaments
            int oa=110+(int)(Math.sin(now/650.0)*55);
            int cc1=HoryzenWeaponLootboxes.rgba(0xBE962A,oa), cc2=HoryzenWeaponLootboxes.rgba(0xD0AE52,oa/3);
            int ss=scale(14);
            HoryzenWeaponLootboxes.fill(g,panelX+2,panelY+2,panelX+2+ss,panelY+3,cc1); HoryzenWeaponLootboxes.fill(g,panelX+2,panelY+2,panelX+3,panelY+2+ss,cc1);
            HoryzenWeaponLootboxes.fill(g,panelX+scale(5),panelY+scale(5),panelX+scale(7),panelY+scale(7),cc2);
            HoryzenWeaponLootboxes.fill(g,panelX+panelWidth-2-ss,panelY+panelHeight-3,panelX+panelWidth-2,panelY+panelHeight-2,cc1);
            HoryzenWeaponLootboxes.fill(g,panelX+panelWidth-3,panelY+panelHeight-2-ss,panelX+panelWidth-2,panelY+panelHeight-2,cc1);
            HoryzenWeaponLootboxes.fill(g,panelX+panelWidth-scale(7),panelY+panelHeight-scale(7),panelX+panelWidth-scale(5),panelY+panelHeight-scale(5),cc2);

            particles.draw(g);
            for(int pi=0;pi<30;pi++){double sd=pi*7.31;
                int ppx=panelX+scale(8)+(int)((Math.sin(now/4000.0+sd)+1)*0.5*(panelWidth-scale(16)));
                int ppy=panelY+scale(6)+(int)((Math.cos(now/6000.0+sd*0.7)+1)*0.5*(panelHeight-scale(12)));
                int al=5+(int)(Math.abs(Math.sin(now/2200.0+sd))*35);
                int col;switch(pi%4){case 0->col=al<<24|0xF0C870;case 1->col=al<<24|0xC07828;case 2->col=al<<24|0x906020;default->col=al<<24|0xD49030;}
                int ps=pi%10==0?2:1;g.m_280509_(ppx,ppy,ppx+ps,ppy+ps,col);}
            for(int pi=0;pi<18;pi++){double sd=pi*4.77+2.3;
                int fpx=panelX+scale(4)+(int)((Math.sin(sd*1.3+now/1100.0)+1)*0.5*(panelWidth-scale(8)));
                int fpy=panelY+scale(4)+(int)((Math.cos(sd*0.9+now/850.0)+1)*0.5*(panelHeight-scale(8)));
                int fa=3+(int)(Math.abs(Math.sin(sd+now/560.0))*13);
                g.m_280509_(fpx,fpy,fpx+1,fpy+1,(fa<<24)|0xFFE8A0);}

            // Title
            String titleStr = "Shop";
            int tw = (int)(this.f_96547_.m_92895_(titleStr) * 1.0f);
            int tx = panelX + (panelWidth - tw) / 2;
            int ty = panelY + scale(10);
            g.m_280056_(this.f_96547_, titleStr, tx+1, ty+1, 0x50000000, false);
            g.m_280056_(this.f_96547_, titleStr, tx,   ty,   0xFFE2C87A, false);

            // Divider below title
            HoryzenWeaponLootboxes.fill(g,panelX+scale(12),panelY+scale(22),panelX+panelWidth-scale(12),panelY+scale(23),HoryzenWeaponLootboxes.rgba(0xA07840,0x70));
            HoryzenWeaponLootboxes.fill(g,panelX+scale(12),panelY+scale(23),panelX+panelWidth-scale(12),panelY+scale(24),HoryzenWeaponLootboxes.rgba(0xC8A060,0x20));

            // Currency display (top-right)
            String curStr = currency + " " + CURRENCY_NAME;
            // Right-aligned: the scaled text width is subtracted from the panel's right edge, with
            // a further 10 scaled pixels of margin.
            HoryzenWeaponLootboxes.txt(g,this.f_96547_,curStr,panelX+panelWidth-HoryzenWeaponLootboxes.scaledW(this.f_96547_,curStr,0.62f)-scale(10),panelY+scale(36),0xFFE0B050,0.62f);

            // Stays -1 unless the pointer is over a slot; the footer uses it after the loop.
            int hovIdx=-1;
            for(int i=0;i<3;i++){
                boolean hov=mx>=slotX[i]&&mx<slotX[i]+slotWidth[i]&&my>=slotY[i]&&my<slotY[i]+slotHeight[i];
                if(hov) hovIdx=i;
                // Compares against the constructor snapshot, so a card greys out only if currency
                // is below its price.
                boolean canAfford=currency>=price(i);
                drawShopCard(g,slotX[i],slotY[i],slotWidth[i],slotHeight[i],hov,canAfford,now,types[i],boxCount(i),price(i));
            }

            // Bottom divider + hint
            int bY=panelY+panelHeight-scale(34);
            HoryzenWeaponLootboxes.fill(g,panelX+scale(14),bY-scale(4),panelX+panelWidth-scale(14),bY-scale(3),HoryzenWeaponLootboxes.rgba(0xA07840,0x70));
            HoryzenWeaponLootboxes.fill(g,panelX+scale(14),bY-scale(3),panelX+panelWidth-scale(14),bY-scale(2),HoryzenWeaponLootboxes.rgba(0xC8A060,0x20));
            String ft; int fc;
            // Hovering an affordable slot shows its name and price, hovering an unaffordable one
            // shows a red warning, and otherwise the footer line is empty.
            if(hovIdx>=0 && currency >= price(hovIdx)){ft=types[hovIdx].line1+" — "+price(hovIdx)+" "+CURRENCY_NAME;fc=0xFFE0B050;}
            else if(hovIdx>=0){ft="Not enough coins.";fc=HoryzenWeaponLootboxes.rgba(0xAA3018,0xC8);}
            else{ft="";fc=0xFF7B6548;}
            HoryzenWeaponLootboxes.txtC(g,this.f_96547_,ft,panelX+panelWidth/2,bY+scale(3),fc,0.62f);
            int hA=30+(int)(Math.sin(now/400.0)*18);
            // Draws an empty string with an alpha that pulses between 12 and 48.
            HoryzenWeaponLootboxes.txtC(g,this.f_96547_,"",panelX+panelWidth/2,bY+scale(16),HoryzenWeaponLootboxes.rgba(0x6A5A38,hA),0.48f);
            super.m_88315_(g,mx,my,pt);
        }

        void drawShopCard(GuiGraphics g,int x,int y,int w,int h,boolean hov,boolean canAfford,long now,
                          HoryzenWeaponLootboxes.LootboxType type,int count,int price){
            // Hover effects only apply when the box is affordable; hovering an unaffordable card
            // gets the red halo instead.
            boolean active=hov&&canAfford;
            // Outline alpha is 150 to 210 when active, 100 when affordable and 45 when not.
            int ba=active?180+(int)(Math.sin(now/800.0)*30):(canAfford?0x64:0x2D);
            if(active){HoryzenWeaponLootboxes.fill(g,x-4,y-4,x+w+4,y+h+4,HoryzenWeaponLootboxes.rgba(0xF0C060,0x14));HoryzenWeaponLootboxes.fill(g,x-1,y-1,x+w+1,y+h+1,HoryzenWeaponLootboxes.rgba(0xD8A030,0x37));}
            else if(hov&&!canAfford){HoryzenWeaponLootboxes.fill(g,x-3,y-3,x+w+3,y+h+3,HoryzenWeaponLootboxes.rgba(0xAA3018,0x16));HoryzenWeaponLootboxes.fill(g,x-1,y-1,x+w+1,y+h+1,HoryzenWeaponLootboxes.rgba(0x880C00,0x23));}
            HoryzenWeaponLootboxes.fill(g,x,y,x+w,y+h,HoryzenWeaponLootboxes.rgba(canAfford?0x130C06:0x0C0604,0xdc));
            HoryzenWeaponLootboxes.fill(g,x+1,y+1,x+w-1,y+h/3,HoryzenWeaponLootboxes.rgba(0x241808,0x37));
            HoryzenWeaponLootboxes.rect1(g,x,y,w,h,HoryzenWeaponLootboxes.rgba(canAfford?0xAA8840:0x5A3010,ba));
            // Same floating-icon scheme as drawCard with slightly smaller bob and scale.
            int cx=x+w/2,bob=active?(int)(Math.sin(now/240.0)*3.0):(int)(Math.sin(now/900.0)*0.6f);
            float sc=active?1.5f+0.08f*(float)Math.sin(now/180.0):1.2f;
            PoseStack p2=g.m_280168_();p2.m_85836_();
            p2.m_252880_(cx,y+scale(32)+bob,100);p2.m_85841_(sc,sc,sc);p2.m_252880_(-8,-8,0);
            g.m_280480_(new ItemStack(type.displayItem),0,0);p2.m_85849_();
            // This label band is 54 scaled pixels tall, leaving room for four text rows: name,
            // second line, count and price.
            HoryzenWeaponLootboxes.fill(g,x+1,y+h-scale(54),x+w-1,y+h-1,HoryzenWeaponLootboxes.rgba(0x0D0806,0xC8));
            HoryzenWeaponLootboxes.fill(g,x+1,y+h-scale(55),x+w-1,y+h-scale(54),HoryzenWeaponLootboxes.rgba(canAfford?0xB89040:0x5A3010,0x5A));
            int nameCol=canAfford?(active?0xFFF0DB98:0xFFC5AF7B):0xFF7B6548;
            int subCol=canAfford?(active?0xFFE0B050:0xFF7B6548):HoryzenWeaponLootboxes.rgba(0x4A3A20,0x96);
            HoryzenWeaponLootboxes.txtC(g,this.f_96547_,type.line1,cx,y+h-scale(50),nameCol,0.72f);
            HoryzenWeaponLootboxes.txtC(g,this.f_96547_,type.line2,cx,y+h-scale(38),subCol,0.56f);
            // Prints the owned box count with the × sign; it dims when the box is unaffordable.
            HoryzenWeaponLootboxes.txtC(g,this.f_96547_,count+"×",cx,y+h-scale(24),canAfford?0xFF7B6548:HoryzenWeaponLootboxes.rgba(0x3A2A10,0xB4),0.54f);
            HoryzenWeaponLootboxes.txtC(g,this.f_96547_,price+" "+CURRENCY_NAME,cx,y+h-scale(10),canAfford?(active?0xFF50C878:0xFFE0B050):HoryzenWeaponLootboxes.rgba(0xAA3018,0xDC),0.62f);
        }

        @Override public boolean m_6375_(double mx, double my, int btn) {
            for(int i=0;i<3;i++){
                if(mx>=slotX[i]&&mx<slotX[i]+slotWidth[i]&&my>=slotY[i]&&my<slotY[i]+slotHeight[i]){
                    // Only an affordable slot plays the green burst and sparks at its centre and
                    // sends C2SBuyLootbox for types[i].
                    if(currency>=price(i)){
                        particles.burst(slotX[i]+slotWidth[i]/2f,slotY[i]+slotHeight[i]/2f,40,
                            0x50C878,0x80FFB0,0x30A058,0xC0FFD8);
                        particles.spark(slotX[i]+slotWidth[i]/2f,slotY[i]+slotHeight[i]/2f,20,0x50C878);
                        HoryzenWeaponLootboxes.CHANNEL.sendToServer(new HoryzenLootboxShop.C2SBuyLootbox(types[i]));
                    }
                    // Returns true even when the purchase is refused, so clicks on unaffordable
                    // slots are consumed without sending anything.
                    return true;
                }
            }
            return super.m_6375_(mx, my, btn);
        }
    }
}
