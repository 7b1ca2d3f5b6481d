/*
 * Maps book entry ids to small client-side drawings for the wiki pages. height(id) reports how
 * many pixels an entry reserves and draw(id, ...) sends the same id to a private drawing routine,
 * so both switches must list the same ids for layout and painting to agree. The routines share
 * helpers for cached item stacks, centred scaled icons, small captions and keycaps, and draw the
 * rest with EldenUI primitives. Item stacks live in a static cache for the life of the class. The
 * settings button routine stores its drawn bounds in static fields, which only hold current values
 * after a draw.
 */
package me.odin.horyzencore.book;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes;
import me.odin.horyzencore.origin.OriginClassSystem;
import me.odin.horyzencore.reforge.Affinity;
import me.odin.horyzencore.ui.EldenUI;
import me.odin.horyzencore.ui.MipmappedTexture;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Illustrates a book entry by id - keycaps, real item icons, stat bars,
 * rosettes - so wiki pages carry a little of the game's atmosphere instead
 * of only prose. Each illustration declares its own pixel height.
 */
@OnlyIn(Dist.CLIENT)
public final class BookIllustrations {

    private BookIllustrations() {}

    /** Height the illustration for this entry occupies, 0 = none. */
    public static int height(String id) {
        // Unknown ids return 0 so callers reserve no space for entries without art. Each height
        // must cover the lowest pixel its routine paints; for example, keys puts captions at y+28
        // inside its 44 pixels.
        return switch (id) {
            case "keys"          -> 44;
            case "skill_tree"    -> 62;
            case "smithing"      -> 64;
            case "attributes"    -> 50;
            case "affinities"    -> 56;
            case "status"        -> 40;
            case "armor_sets"    -> 42;
            case "quests"        -> 52;
            case "discovery"     -> 46;
            case "enemies"       -> 54;
            case "damage"        -> 38;
            case "lootboxes"     -> 50;
            case "coins"         -> 24;
            case "death"         -> 40;
            case "tomes"         -> 44;
            case "lobby"         -> 46;
            case "settings_button" -> 26;
            default              -> 0;
        };
    }

    /** Draws the illustration, top-left at (x, y). */
    public static void draw(String id, GuiGraphics g, Font font, int x, int y, int w,
                            int mouseX, int mouseY) {
        // Unknown ids draw nothing. Only settings_button uses the mouse coordinates, to choose its
        // hover look.
        switch (id) {
            case "keys"          -> keys(g, font, x, y, w);
            case "skill_tree"    -> skillTree(g, font, x, y, w);
            case "smithing"      -> smithing(g, font, x, y, w);
            case "attributes"    -> attributes(g, font, x, y, w);
            case "affinities"    -> affinities(g, font, x, y, w);
            case "status"        -> status(g, font, x, y, w);
            case "armor_sets"    -> armorSets(g, font, x, y, w);
            case "quests"        -> quests(g, font, x, y, w);
            case "discovery"     -> discovery(g, font, x, y, w);
            case "enemies"       -> enemies(g, font, x, y, w);
            case "damage"        -> damage(g, font, x, y, w);
            case "lootboxes"     -> lootboxes(g, font, x, y, w);
            case "coins"         -> coins(g, font, x, y, w);
            case "death"         -> death(g, font, x, y, w);
            case "tomes"         -> tomes(g, font, x, y, w);
            case "lobby"         -> lobby(g, font, x, y, w);
            case "settings_button" -> settingsButton(g, font, x, y, w, mouseX, mouseY);
            default -> { }
        }
    }

    // -------------------------------------------------------------------------
    // Shared atoms
    // -------------------------------------------------------------------------

    private static final Map<String, ItemStack> STACKS = new HashMap<>();

    /** Cached stack for an item id - falls back to a placeholder item for unknown ids. */
    static ItemStack stack(String id) {
        // Each id is resolved once. Every later call returns the same ItemStack instance, so
        // callers must not modify it.
        return STACKS.computeIfAbsent(id, k -> {
            // A null location from a malformed id skips the registry lookup and falls through to
            // the placeholder below.
            ResourceLocation rl = ResourceLocation.m_135820_(k);
            Item item = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
            // Three cases all become Items.f_42127_: a null location, an id missing from the
            // registry, and an id resolving to Items.f_41852_.
            return new ItemStack(item == null || item == Items.f_41852_ ? Items.f_42127_ : item);
        });
    }

    /** Item icon scaled about its own centre by {@code scale}. */
    static void item(GuiGraphics g, ItemStack stack, float cx, float cy, float scale) {
        // The pose is pushed before and popped after the draw, so the offset and scale apply only
        // to this icon. Offsetting by 8*scale centres an icon whose unscaled size is 16. For
        // example, scale 1.4 at cx 100 puts the left edge at 88.8 and the right edge at 111.2.
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(cx - 8f * scale, cy - 8f * scale, 0);
        pose.m_85841_(scale, scale, 1);
        g.m_280480_(stack, 0, 0);
        pose.m_85849_();
    }

    /**
     * Centres the text on cx at 0.75 scale. Every caption below goes through here, so they all
     * share one size.
     */
    private static void small(GuiGraphics g, Font font, String text, float cx, float y, int color) {
        EldenUI.scaledCentered(g, font, Component.m_237113_(text), cx, y, 0.75f, color, false);
    }

    /** Resolved display name of a key mapping - the wiki renders in the player's own binds. */
    private static String keyName(String mapping, String fallback) {
        // Scans the player's key mappings for the one whose name equals mapping. The fallback is
        // used when no mapping matches, or when the match's display name is blank.
        for (KeyMapping key : Minecraft.m_91087_().f_91066_.f_92059_) {
            if (key.m_90860_().equals(mapping)) {
                String name = key.m_90863_().getString();
                return name.isBlank() ? fallback : name;
            }
        }
        return fallback;
    }

    /** A single keycap: dark plate, light top edge, key name. */
    private static void keycap(GuiGraphics g, Font font, String key, int cx, int y) {
        // The cap is the text width plus 12 pixels of padding, but never narrower than 20. A
        // 6-pixel label gives 20 and a 30-pixel label gives 42. The layers are drawn in order: a
        // 1-pixel dark outline, the plate, a gradient inset, then a 1-pixel translucent highlight
        // along the top edge.
        int kw = Math.max(20, font.m_92895_(key) + 12);
        int x0 = cx - kw / 2;
        g.m_280509_(x0 - 1, y - 1, x0 + kw + 1, y + 19, 0xFF050403);
        g.m_280509_(x0, y, x0 + kw, y + 18, 0xFF2C261C);
        g.m_280024_(x0 + 1, y + 1, x0 + kw - 1, y + 16, 0xFF221D15, 0xFF100E0B);
        g.m_280509_(x0 + 1, y + 1, x0 + kw - 1, y + 2, 0x40F5EEDC);
        g.m_280056_(font, key, cx - font.m_92895_(key) / 2, y + 5, 0xFFF5EEDC, false);
    }

    // -------------------------------------------------------------------------
    // Illustrations
    // -------------------------------------------------------------------------

    /** The three binds the whole UI hangs off - read from the player's live keybinds. */
    private static void keys(GuiGraphics g, Font font, int x, int y, int w) {
        // The first two caps follow the player's current binds, with H and L as fallbacks. The
        // third cap is a fixed string.
        String[][] keys = {
            {keyName("key.horyzencore.open_stats", "H"), "Attributes"},
            {keyName("key.horyzencore.open_skills", "L"), "Skill Tree"},
            {"Esc", "Pause \u203a Horyzen"},
        };
        // Splits w into equal columns and centres each cap in its column. With w 240, step is 80
        // and the centres fall at x+40, x+120 and x+200.
        int step = w / keys.length;
        for (int i = 0; i < keys.length; i++) {
            int cx = x + step * i + step / 2;
            keycap(g, font, keys[i][0], cx, y + 4);
            small(g, font, keys[i][1], cx, y + 28, 0xFFA0957F);
        }
    }

    /** 2x4 grid of the eight base attributes with demo fills - nobody's real stats. */
    private static void attributes(GuiGraphics g, Font font, int x, int y, int w) {
        // The loop stops at eight or at names.length, whichever is smaller, because demo holds
        // eight fills. Column is i/4 and row is i%4, so the first four names fill the left column
        // top to bottom. Each column is half of w minus a 12-pixel gutter, and the bar takes the
        // right half of it.
        String[] names = OriginClassSystem.STAT_NAMES;
        float[] demo = {0.55f, 0.70f, 0.42f, 0.25f, 0.60f, 0.50f, 0.32f, 0.46f};
        int colW = (w - 12) / 2;
        for (int i = 0; i < names.length && i < 8; i++) {
            int col = i / 4, row = i % 4;
            int cx = x + col * (colW + 12);
            int cy = y + 3 + row * 12;
            EldenUI.scaled(g, font, Component.m_237113_(names[i]), cx, cy, 0.75f, 0xFFE4DAC2, false);
            EldenUI.bar(g, cx + colW / 2, cy + 2, cx + colW, cy + 5, demo[i], 0x00B0965A);
        }
    }

    /** Origin → Minor → (Minor) → Notable → Keystone. */
    private static void skillTree(GuiGraphics g, Font font, int x, int y, int w) {
        // These arrays run in parallel, indexed by node position 0 to 4. The kind string selects
        // both the socket_ and the frame_ texture for that node.
        String[] kinds = {"origin", "minor", "minor", "notable", "keystone"};
        int[] sizes =    {48, 24, 24, 32, 48};
        int[] icons =    {30, 16, 16, 22, 32};
        String[] iconNames = {"sun", "sword", "heart", "crossed_swords", "crown"};
        String[] labels = {"Origin", "Passive", "Passive", "Notable", "Keystone"};
        int[] tints = {0x00C8A862, 0x00C9564A, 0x00E6D9BB, 0x00877C66, 0x004E473B};
        boolean[] learned = {true, true, false, false, false};

        float scale = 0.72f;
        int cy = y + 22;
        // The end nodes sit 15 pixels in from each side. With w 230, step is 50 and the nodes fall
        // at x+15, x+65, x+115, x+165 and x+215.
        int step = (w - 30) / 4;
        int[] cx = new int[5];
        for (int i = 0; i < 5; i++) cx[i] = x + 15 + step * i;

        // Segment i joins node i to node i+1. It is gold when node i+1 is learned, segment 1 gets
        // the mid tone, and the rest are dark. With the learned flags above, segment 0 is gold,
        // segment 1 is mid, and segments 2 and 3 are dark.
        for (int i = 0; i < 4; i++) {
            int color = learned[i + 1] ? 0xFF9C8450 : (i == 1 ? 0xFF5E4C2A : 0xFF2A251C);
            g.m_280509_(cx[i], cy - 1, cx[i + 1], cy + 1, color);
        }
        for (int i = 0; i < 5; i++) {
            // Only unlearned nodes past index 2 are dimmed, which means the notable and the
            // keystone. The unlearned passive at index 2 keeps full icon colour.
            node(g, kinds[i], sizes[i], icons[i], iconNames[i], cx[i], cy, scale, tints[i],
                    !learned[i] && i > 2);
            small(g, font, labels[i], cx[i], y + 46, learned[i] ? 0xFFE4DAC2 : 0xFFA0957F);
        }
    }

    /**
     * Draws in a pose translated to (cx, cy) and scaled. The socket goes first, then the icon,
     * then the tinted frame on top, so the frame overlaps the icon's edges.
     */
    private static void node(GuiGraphics g, String kind, int size, int iconSize, String icon,
                             int cx, int cy, float scale, int tint, boolean dim) {
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(cx, cy, 0);
        pose.m_85841_(scale, scale, 1);
        int h = size / 2;
        g.m_280163_(new ResourceLocation("horyzencore",
                        "textures/gui/skill_tree/socket_" + kind + ".png"),
                -h, -h, 0, 0, size, size, size, size);
        ResourceLocation tex = new ResourceLocation("horyzencore",
                "textures/gui/skill_icons/" + icon + ".png");
        // The icon is drawn only when MipmappedTexture.ensure returns true for it. The socket and
        // the frame are drawn either way.
        if (MipmappedTexture.ensure(tex)) {
            if (dim) RenderSystem.setShaderColor(0.40f, 0.41f, 0.46f, 1.0f);
            // Samples the full 64x64 source into an iconSize square centred on the origin. The
            // shader colour is reset right after, so the dim colour never reaches the frame.
            g.m_280411_(tex, -iconSize / 2, -iconSize / 2, iconSize, iconSize, 0, 0, 64, 64, 64, 64);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        // The tint's three RGB bytes become shader multipliers and its alpha byte is ignored. For
        // example, 0x00C8A862 gives about 0.78, 0.66 and 0.38. The reset after the frame keeps
        // later draws untinted.
        RenderSystem.setShaderColor(((tint >> 16) & 0xFF) / 255f, ((tint >> 8) & 0xFF) / 255f,
                (tint & 0xFF) / 255f, 1.0f);
        g.m_280163_(new ResourceLocation("horyzencore",
                        "textures/gui/skill_tree/frame_" + kind + ".png"),
                -h, -h, 0, 0, size, size, size, size);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        pose.m_85849_();
    }

    /** A sword climbing the anvil's ladder, +0 to +3. */
    private static void smithing(GuiGraphics g, Font font, int x, int y, int w) {
        // Places two copies of the same cached sword, at cx-52 and cx+34, with a line between
        // them.
        int cx = x + w / 2;
        ItemStack sword = stack("minecraft:iron_sword");
        item(g, sword, cx - 52, y + 12, 1.4f);
        g.m_280056_(font, "+0", cx - 38, y + 8, 0xFFA0957F, false);

        EldenUI.trailLine(g, cx - 18, cx + 14, y + 12, 0xB0C8A862);
        for (int k = 0; k < 4; k++) {  // gold arrowhead at the climb's end
            // Each pass draws a 1-pixel column that is two pixels shorter than the last. The
            // heights run from y+9+k to y+16-k, giving 7, 5, 3 and 1, which forms a right-pointing
            // triangle at x cx+14 to cx+17.
            g.m_280509_(cx + 14 + k, y + 9 + k, cx + 15 + k, y + 16 - k, 0xFFC8A862);
        }

        item(g, sword, cx + 34, y + 12, 1.4f);
        g.m_280056_(font, "+3", cx + 48, y + 8, 0xFFEACF8E, false);

        // The three stones that pay for it.
        String[] stones = {"horyzencore:reforge_stone", "horyzencore:greater_reforge_stone",
                "horyzencore:masterwork_reforge_stone"};
        String[] labels = {"+1 to +3", "+4 to +6", "+7 to +10"};
        // Splits w into thirds, one per stone tier. Each stone id goes through stack(), so an
        // unregistered stone shows the placeholder.
        int step = w / 3;
        for (int i = 0; i < 3; i++) {
            int sx = x + step * i + step / 2;
            EldenUI.slot(g, sx - 8, y + 30, 16, false);
            item(g, stack(stones[i]), sx, y + 38, 1.0f);
            small(g, font, labels[i], sx, y + 51, 0xFFE4DAC2);
        }
    }

    /** Each damage affinity with its stone, in its own colour. */
    private static void affinities(GuiGraphics g, Font font, int x, int y, int w) {
        // Lays the affinities out three per row, 13 pixels apart, in enum order, for however many
        // constants Affinity has.
        Affinity[] all = Affinity.values();
        int colW = w / 3;
        for (int i = 0; i < all.length; i++) {
            Affinity a = all[i];
            int col = i % 3, row = i / 3;
            int cx = x + col * colW;
            int cy = y + 2 + row * 13;
            // FIRE, COLD, POISON and LIGHTNING each get their own stone. Every other affinity
            // shows the whetstone.
            String stone = switch (a) {
                case FIRE      -> "horyzencore:fire_stone";
                case COLD      -> "horyzencore:ice_stone";
                case POISON    -> "horyzencore:venom_stone";
                case LIGHTNING -> "horyzencore:storm_stone";
                default        -> "horyzencore:whetstone";
            };
            item(g, stack(stone), cx + 5, cy + 4, 0.6f);
            // The name colour is the affinity's rgb made opaque, blended with 0xFFE4DAC2 by
            // EldenUI.mix at 0.25, and then forced opaque again.
            g.m_280056_(font, a.displayName, cx + 13, cy,
                    0xFF000000 | EldenUI.mix(0xFF000000 | a.rgb, 0xFFE4DAC2, 0.25f), false);
        }
    }

    /** Bleed, frost and poison buildups climbing toward a proc. */
    private static void status(GuiGraphics g, Font font, int x, int y, int w) {
        // These three arrays run in parallel. The bar spans x+70 to x+w-70, leaving room for the
        // buildup name on the left and the proc name at x+w-64.
        Affinity.Status[] states = {Affinity.Status.BLEED, Affinity.Status.FROST, Affinity.Status.POISON};
        int[] colors = {0x00C4473F, 0x009EC4D6, 0x009FB57B};
        float[] fill = {0.85f, 0.55f, 0.30f};
        for (int i = 0; i < states.length; i++) {
            int cy = y + 3 + i * 12;
            EldenUI.scaled(g, font, Component.m_237113_(states[i].buildupName), x, cy, 0.8f,
                    0xFF000000 | colors[i], false);
            EldenUI.bar(g, x + 70, cy + 2, x + w - 70, cy + 5, fill[i], colors[i]);
            EldenUI.scaled(g, font, Component.m_237113_(states[i].procName), x + w - 64, cy, 0.75f,
                    0xFFA0957F, false);
        }
    }

    /** Four pieces click into sockets; the set's bonus pips count them lighting up. */
    private static void armorSets(GuiGraphics g, Font font, int x, int y, int w) {
        String[] pieces = {"minecraft:iron_helmet", "minecraft:iron_chestplate",
                "minecraft:iron_leggings", "minecraft:iron_boots"};
        int cx = x + w / 2;
        for (int i = 0; i < 4; i++) {
            int sx = cx - 40 + i * 20;
            // Only the first two sockets pass true to slot, which matches the left pip row showing
            // two lit pieces.
            EldenUI.slot(g, sx, y + 2, 16, i < 2);
            item(g, stack(pieces[i]), sx + 8, y + 10, 1.0f);
        }
        // Bonus rails: two-piece and full-set pips.
        pips(g, font, x + w / 4,     y + 28, 2, "Two pieces");
        pips(g, font, x + w * 3 / 4, y + 28, 4, "Full set");
    }

    /**
     * Always draws four diamonds 8 pixels apart, centred on cx. The first lit ones are gold and
     * the rest are dark.
     */
    private static void pips(GuiGraphics g, Font font, int cx, int y, int lit, String label) {
        for (int i = 0; i < 4; i++) {
            EldenUI.diamond(g, cx - 12 + i * 8, y + 2, 2, i < lit ? 0xFFEACF8E : 0xFF3A3328);
        }
        small(g, font, label, cx, y + 7, pipLabelColor(lit));
    }

    /**
     * The caption turns gold only when four or more pips are lit, that is, a full set.
     */
    private static int pipLabelColor(int lit) { return lit >= 4 ? 0xFFEACF8E : 0xFFE4DAC2; }

    /** One quest fixture: a kill target, its progress bar, and the reward. */
    private static void quests(GuiGraphics g, Font font, int x, int y, int w) {
        // Caps the panel at 230 pixels and centres it. When w is narrower, the panel fills w.
        int cw = Math.min(w, 230);
        int x0 = x + (w - cw) / 2;
        EldenUI.panel(g, x0, y + 2, x0 + cw, y + 48);
        g.m_280056_(font, "Slay 20 monsters", x0 + 8, y + 8, 0xFFF5EEDC, false);
        EldenUI.scaled(g, font, Component.m_237113_("DAILY"), x0 + cw - 36, y + 9,
                0.7f, 0xFFA0957F, false);
        EldenUI.bar(g, x0 + 8, y + 21, x0 + cw - 50, y + 24, 0.60f, 0x00B0965A);
        EldenUI.scaled(g, font, Component.m_237113_("12 / 20"), x0 + cw - 44, y + 19,
                0.75f, 0xFFE4DAC2, false);
        // Reward line: coins, then a smithing stone.
        EldenUI.diamond(g, x0 + 11, y + 37, 2, 0xFFC8A862);
        g.m_280056_(font, "150", x0 + 17, y + 33, 0xFFEACF8E, false);
        item(g, stack("horyzencore:reforge_stone"), x0 + 48, y + 37, 0.75f);
        EldenUI.scaled(g, font, Component.m_237113_("Smithing Stone"), x0 + 56, y + 34,
                0.75f, 0xFFE4DAC2, false);
    }

    /** A region found: the banner, the name, the coin gift. */
    private static void discovery(GuiGraphics g, Font font, int x, int y, int w) {
        int cx = x + w / 2;
        // The band is drawn first, so the heading, the name and the divider sit on top of it.
        EldenUI.shadowBand(g, cx, y, y + 44, w / 2, 0xC0);
        small(g, font, "REGION DISCOVERED", cx, y + 5, 0xFFC8A862);
        EldenUI.scaledCentered(g, font, Component.m_237113_("Cherry Grove"), cx, y + 15,
                1.4f, 0xFFF5EEDC, false);
        EldenUI.fadeLine(g, cx - 70, cx + 70, y + 30, 0xA0C8A862);
        EldenUI.diamond(g, cx, y + 30, 1, 0xFFEACF8E);
        small(g, font, "+250 coins", cx, y + 35, 0xFFEACF8E);
    }

    /** A mob's level and name plate with its health, and the six level colours. */
    private static void enemies(GuiGraphics g, Font font, int x, int y, int w) {
        int px = x + w / 4;
        String lvl = "42";
        String name = "  Elite Zombie";
        // The leading spaces in name separate it from the level, because name is drawn right where
        // lvl ends. The backing plate spans the combined width plus 2 pixels on each side.
        int tw = font.m_92895_(lvl) + font.m_92895_(name);
        int tx = px - tw / 2;
        g.m_280509_(tx - 2, y + 1, tx + tw + 2, y + 11, 0x40000000);
        g.m_280056_(font, lvl, tx, y + 2, 0xFFC8A862, false);
        g.m_280056_(font, name, tx + font.m_92895_(lvl), y + 2, 0xFFE4DAC2, false);
        small(g, font, "120 / 200", px, y + 13, 0xFFC9564A);
        item(g, stack("minecraft:zombie_head"), px, y + 36, 1.5f);

        String[] ranges = {"1-14", "15-29", "30-49", "50-74", "75-99", "100+"};
        int[] colors = {0x00A0957F, 0x00B9AE92, 0x00C8A862,
                        0x00D08F4E, 0x00C9643F, 0x00B9483B};
        int lx = x + w / 2;
        // The legend fills the right half of w, split into three columns. Column i%3 and row i/3
        // wrap the six ranges into two rows of three.
        int colW = w / 2 / 3;
        for (int i = 0; i < ranges.length; i++) {
            int cx = lx + (i % 3) * colW;
            int cy = y + 8 + (i / 3) * 18;
            g.m_280509_(cx, cy, cx + 8, cy + 8, 0xFF000000 | colors[i]);
            EldenUI.scaled(g, font, Component.m_237113_(ranges[i]), cx + 11, cy + 1,
                    0.75f, 0xFF000000 | colors[i], false);
        }
        small(g, font, "Level colours", lx + (w / 2) / 2, y + 44, 0xFF6A6252);
    }

    /** The eight damage number kinds and their colours. */
    private static void damage(GuiGraphics g, Font font, int x, int y, int w) {
        String[] labels = {"Normal", "Critical", "Fire", "Frost", "Poison", "Bleed", "Magic", "Lightning"};
        String[] values = {"84", "168", "37", "29", "12", "94", "51", "46"};
        int[] colors = {0x00ECE3CE, 0x00EACF8E, 0x00DE8A50, 0x00A6CBDD,
                0x00A3BC7E, 0x00C9443C, 0x0093B1D8, 0x00E8D581};
        // Labels, values and colors are parallel arrays laid out in four columns and two rows.
        // Each value is drawn centred with its own colour made opaque.
        int step = w / 4;
        for (int i = 0; i < labels.length; i++) {
            int cx = x + (i % 4) * step + step / 2;
            int cy = y + 2 + (i / 4) * 18;
            g.m_280137_(font, values[i], cx, cy, 0xFF000000 | colors[i]);
            small(g, font, labels[i], cx, cy + 9, 0xFF6A6252);
        }
    }

    /** Every lootbox type with its icon, then the rarity key. */
    private static void lootboxes(GuiGraphics g, Font font, int x, int y, int w) {
        HoryzenWeaponLootboxes.LootboxType[] types = HoryzenWeaponLootboxes.LootboxType.values();
        // Gives one column per LootboxType constant, in enum order.
        int step = w / types.length;
        for (int i = 0; i < types.length; i++) {
            int cx = x + step * i + step / 2;
            EldenUI.slot(g, cx - 9, y + 2, 18, false);
            item(g, new ItemStack(types[i].displayItem), cx, y + 11, 1.0f);
            small(g, font, types[i].line1, cx, y + 24, 0xFFE4DAC2);
        }
        // Rarity key, each name in its own rarity colour.
        HoryzenWeaponLootboxes.Rarity[] rarities = HoryzenWeaponLootboxes.Rarity.values();
        // Centres the key by measuring all names joined with three spaces, trimmed, at 0.75 scale.
        // Each name then moves rx by its own width plus the separator at the same scale, so the
        // row ends at the measured total.
        StringBuilder all = new StringBuilder();
        for (HoryzenWeaponLootboxes.Rarity r : rarities) all.append(r.displayName).append("   ");
        float total = font.m_92895_(all.toString().trim()) * 0.75f;
        float rx = x + (w - total) / 2f;
        for (HoryzenWeaponLootboxes.Rarity r : rarities) {
            // Each rarity's color is blended with 0xFFE4DAC2 at 0.2 and made opaque before
            // drawing.
            int c = 0xFF000000 | EldenUI.mix(r.color, 0xFFE4DAC2, 0.2f);
            EldenUI.scaled(g, font, Component.m_237113_(r.displayName), rx, y + 38, 0.75f, c, false);
            rx += font.m_92895_(r.displayName + "   ") * 0.75f;
        }
    }

    /** The currency readout, small and proud, with its own little gleam. */
    private static void coins(GuiGraphics g, Font font, int x, int y, int w) {
        String text = "12.500";
        // Adds 22 pixels to the text width: the text starts 14 in, past the coin, and 8 pixels
        // remain to its right. The two diamonds draw a darker size-3 one under a gold size-2 one,
        // which leaves a dark rim.
        int bw = font.m_92895_(text) + 22;
        int bx = x + (w - bw) / 2;
        EldenUI.hGradient(g, bx - 24, y + 4, bx + bw, y + 17, 0x00000000, 0xB0000000);
        EldenUI.fadeLine(g, bx - 10, bx + bw, y + 4, 0x50C8A862);
        EldenUI.diamond(g, bx + 6, y + 10, 3, 0xFF6E5A33);
        EldenUI.diamond(g, bx + 6, y + 10, 2, 0xFFC8A862);
        g.m_280056_(font, text, bx + 14, y + 7, 0xFFF5EEDC, true);
    }

    /** The death screen: the dark band and the red title. */
    private static void death(GuiGraphics g, Font font, int x, int y, int w) {
        int cy = y + 20;
        // Two gradients meet at cy: clear to dark above, then dark to clear below. The band is
        // darkest along the title line.
        g.m_280024_(x, cy - 18, x + w, cy, 0x00000000, 0xD0000000);
        g.m_280024_(x, cy, x + w, cy + 18, 0xD0000000, 0x00000000);
        EldenUI.scaledCentered(g, font, Component.m_237113_("YOU DIED"), x + w / 2f, cy - 7,
                2.0f, 0xFFA3271D, false);
    }

    /** The respec tome and the class reset token. */
    private static void tomes(GuiGraphics g, Font font, int x, int y, int w) {
        // Each row holds an item id, a title and a subtitle, drawn in two half-width columns with
        // the same slot-and-caption layout as the lobby.
        String[][] items = {
            {"horyzencore:respec_tome", "Respec Tome", "Attributes and skill tree"},
            {"horyzencore:class_reset_token", "Class Reset Token", "Choose a new class"},
        };
        int step = w / 2;
        for (int i = 0; i < items.length; i++) {
            int cx = x + step * i + step / 2;
            EldenUI.slot(g, cx - 9, y + 2, 18, false);
            item(g, stack(items[i][0]), cx, y + 11, 1.0f);
            small(g, font, items[i][1], cx, y + 24, 0xFFE4DAC2);
            small(g, font, items[i][2], cx, y + 33, 0xFF6A6252);
        }
    }

    /** The four NPCs of the lobby and their shop signs. */
    private static void lobby(GuiGraphics g, Font font, int x, int y, int w) {
        // Each row holds an item id, a name and a subtitle. w is split evenly across the four
        // entries.
        String[][] npcs = {
            {"minecraft:writable_book", "Questmaster", "Quests"},
            {"minecraft:chest", "Dennis", "Lootboxes"},
            {"minecraft:enchanted_book", "Eldrin", "Arcane wares"},
            {"minecraft:ender_pearl", "Teleporto", "Into the world"},
        };
        int step = w / npcs.length;
        for (int i = 0; i < npcs.length; i++) {
            int cx = x + step * i + step / 2;
            EldenUI.slot(g, cx - 9, y + 2, 18, false);
            item(g, stack(npcs[i][0]), cx, y + 11, 1.0f);
            small(g, font, npcs[i][1], cx, y + 24, 0xFFE4DAC2);
            small(g, font, npcs[i][2], cx, y + 33, 0xFF6A6252);
        }
    }

    /** Bounds of the settings button as last drawn. */
    static int buttonX0, buttonY0, buttonX1, buttonY1;

    /**
     * Recomputes the static bounds on every draw, so they match the latest frame and stay 0 until
     * the first draw. The button is 140 by 18 and centred. The hover test is half-open, so the
     * right and bottom edges count as outside.
     */
    private static void settingsButton(GuiGraphics g, Font font, int x, int y, int w,
                                       int mouseX, int mouseY) {
        int bw = 140;
        buttonX0 = x + (w - bw) / 2;
        buttonY0 = y + 4;
        buttonX1 = buttonX0 + bw;
        buttonY1 = buttonY0 + 18;
        boolean hover = mouseX >= buttonX0 && mouseX < buttonX1 && mouseY >= buttonY0 && mouseY < buttonY1;
        EldenUI.button(g, font, buttonX0, buttonY0, buttonX1, buttonY1, "Open Settings", hover, true, true);
    }

}
