/*
 * Renders a pannable, zoomable skill-tree map from the client-synced SkillTreeClient tree, state
 * and RANKS map, with a header for level, XP and points, a detail panel on the right and a footer
 * holding Center and Reset buttons. Each frame the render method caches edges and bounds for the
 * current tree instance and recomputes the points spent. It then finds the hovered node and draws
 * the canvas, header, panel and footer, recording button rectangles that the input handlers test
 * on later clicks. A canvas press either becomes a drag that pans the view or, on release, selects
 * a node and stages a learn. Learns and resets pass through a modal confirmation dialog that
 * swallows other input and, on accept, sends a SkillPackets request to the server. Pan and zoom
 * are static, so they survive reopening the screen and are recentred automatically only when a
 * tree with a different id arrives.
 */
package me.odin.horyzencore.skilltree;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.tooltip.HoryzenTooltip;
import me.odin.horyzencore.ui.EldenUI;
import me.odin.horyzencore.ui.MipmappedTexture;
import me.odin.horyzencore.util.AttributeText;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

import org.lwjgl.glfw.GLFW;

/**
 * The skill tree: a pannable, zoomable map laid out from the tree's own
 * coordinates, with a detail panel on the right and a header and footer around it.
 */
@OnlyIn(Dist.CLIENT)
public class SkillTreeScreen extends Screen {

    /**
     * Folder under the horyzencore namespace that tex() prefixes to socket and frame texture
     * names.
     */
    private static final String TEX = "textures/gui/skill_tree/";

    /** Discrete zoom levels; the middle (index {@link #DEFAULT_ZOOM}) is the default. */
    private static final float[] ZOOMS = {0.50F, 0.625F, 0.75F, 1.0F, 1.25F, 1.5F, 2.0F};
    private static final int DEFAULT_ZOOM = 3;

    /**
     * Layout spacing in GUI pixels: outer margin, header and footer heights, and the gap between
     * canvas, panel and footer.
     */
    private static final int MARGIN = 6;
    private static final int HEADER_H = 26;
    private static final int FOOTER_H = 18;
    private static final int GAP = 4;

    /**
     * ARGB text and accent colours; the alpha byte matters only where a colour goes straight to a
     * fill or text call.
     */
    private static final int BG = 0xFF0A0907;
    private static final int TEXT = 0xFFE4DAC2;
    private static final int MUTED = 0xFFA0957F;
    private static final int DIM = 0xFF6A6252;
    private static final int GOLD = 0xFFEACF8E;
    private static final int GREEN = 0xFF9FB57B;
    private static final int RED = 0xFFB9483B;
    private static final int STAT = 0xFF8AABC9;
    private static final int SPECIAL = 0xFFD9BE86;

    /**
     * Connector colours: LINE_LOCKED for edges with neither end learned, LINE_OPEN for edges with
     * exactly one end learned.
     */
    private static final int LINE_LOCKED = 0xFF2A251C;
    private static final int LINE_OPEN = 0xFF7C6A45;
    /**
     * Frame tints carry a zero alpha byte, which is harmless because tint() reads only the RGB
     * bytes.
     */
    private static final int FRAME_LOCKED = 0x004E473B;
    private static final int FRAME_REACHABLE = 0x00877C66;
    private static final int FRAME_OPEN = 0x00E6D9BB;

    /** Background stars: {x, y, brightness, parallax depth}. Shared by every screen. */
    private static final float[][] STARS = makeStars();

    /** The last viewed tree and its pan and zoom, kept across screen openings. */
    private static String viewTree = "";
    /**
     * World coordinates, in tree units times tree.unit, of the point drawn at the canvas centre.
     */
    private static float viewX;
    private static float viewY;
    private static int zoomIndex = DEFAULT_ZOOM;

    /** Item icons, by registry id. */
    private final Map<String, ItemStack> itemIcons = new HashMap<>();
    /** Resolved texture icons, by icon string. */
    private final Map<String, ResourceLocation> textureIcons = new HashMap<>();
    /**
     * Icon strings whose texture lookup failed, so textureIcon does not retry them every frame.
     */
    private final Set<String> missingTextures = new HashSet<>();

    /** Geometry cache, rebuilt only when the received tree instance changes. */
    private SkillTree edgesFor;
    /**
     * Each entry is {parent, child}, one per unordered node pair, filled by prepare().
     */
    private final List<SkillNode[]> edges = new ArrayList<>();
    /**
     * Extent of all node positions, used by clampView to keep the view centre inside the tree.
     */
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;

    /** Where the canvas sits; the detail panel rides along the right edge. */
    private int canvasX0;
    private int canvasY0;
    private int canvasX1;
    private int canvasY1;
    private int panelX0;
    private int panelX1;

    /**
     * Id of the node last clicked on the canvas; null after a click on empty canvas.
     */
    private String selected;
    private SkillNode hovered;

    /**
     * Refreshed at the start of each render from tree.spent, so canLearn and the panels see the
     * current total.
     */
    private int spent;
    // Rank per node id is the client-synced SkillTreeClient.RANKS map.

    private boolean pressInCanvas;
    /**
     * Set once a canvas press moves more than 3 pixels; a release with it set pans only and never
     * selects.
     */
    private boolean dragging;
    private double pressX;
    private double pressY;

    /**
     * Button hit boxes, rewritten while drawing and read by the input handlers, so a click is
     * tested against the last drawn frame.
     */
    private final Rect learnButton = new Rect();
    private final Rect centerButton = new Rect();
    private final Rect resetButton = new Rect();
    private final Rect confirmYes = new Rect();
    private final Rect confirmNo = new Rect();

    /** A learn awaiting confirmation (null when no dialog is open). */
    private SkillNode confirmNode;
    /**
     * Opens the reset dialog; learn() and closeConfirm keep it and confirmNode from both being
     * set.
     */
    private boolean confirmReset;

    /**
     * Screen rectangle with a half-open range: x0 and y0 are inside, x1 and y1 are not.
     */
    private static final class Rect {

        int x0, y0, x1, y1;
        boolean active;

        void set(int x0, int y0, int x1, int y1, boolean active) {
            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;
            this.active = active;
        }

        /**
         * A point on the right or bottom edge misses, so two buttons that share an edge never both
         * claim it.
         */
        boolean contains(double x, double y) {
            return x >= x0 && x < x1 && y >= y0 && y < y1;
        }
    }

    public SkillTreeScreen() {
        super(Component.m_237113_("Skill Tree"));
    }

    @Override
    protected void m_7856_() {
        // Panel width is a quarter of the screen clamped to 130..180; e.g. width 640 gives 160,
        // canvasX1 = 640-6-160-4 = 470, panelX0 = 474, panelX1 = 634, and canvasY0 = 6+26+4 = 36.
        int panelW = Mth.m_14045_(f_96543_ / 4, 130, 180);
        this.canvasX0 = MARGIN;
        this.canvasY0 = MARGIN + HEADER_H + GAP;
        this.canvasX1 = f_96543_ - MARGIN - panelW - GAP;
        this.canvasY1 = f_96544_ - MARGIN - FOOTER_H - GAP;
        this.panelX0 = canvasX1 + GAP;
        this.panelX1 = f_96543_ - MARGIN;

        // A different tree starts centred, one zoom step out on short canvases.
        SkillTree tree = SkillTreeClient.tree;
        // Only a tree id change resets the view, so resizing or reopening keeps the current pan
        // and zoom.
        if (tree != null && !tree.id.equals(viewTree)) {
            viewTree = tree.id;
            viewX = 0;
            viewY = 0;
            // With height 360 the canvas spans 36..332, 296 pixels, so the default zoom 1.0 is
            // kept; under 240 pixels it starts at 0.75.
            zoomIndex = canvasY1 - canvasY0 < 240 ? 2 : DEFAULT_ZOOM;
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    // --------------------------------------------------------------- viewport

    private float zoom() {
        // Clamps the index so a stale or out-of-range zoomIndex still maps to a valid zoom level.
        return ZOOMS[Mth.m_14045_(zoomIndex, 0, ZOOMS.length - 1)];
    }

    private float centerX() {
        return (canvasX0 + canvasX1) / 2f;
    }

    private float centerY() {
        return (canvasY0 + canvasY1) / 2f;
    }

    /** Screen position of a node under the current pan and zoom. */
    private float screenX(SkillTree tree, SkillNode node) {
        // Tree coordinates are scaled by tree.unit into world space, offset by the pan and scaled
        // by zoom; e.g. node.x 2, unit 30, viewX 20, zoom 2 puts the node 80 pixels right of
        // centre.
        return centerX() + (node.x() * tree.unit - viewX) * zoom();
    }

    private float screenY(SkillTree tree, SkillNode node) {
        return centerY() + (node.y() * tree.unit - viewY) * zoom();
    }

    // ------------------------------------------------------------------ state

    private static int rank(SkillNode node) {
        // Nodes absent from the synced map count as rank 0.
        return SkillTreeClient.RANKS.getOrDefault(node.id(), 0);
    }

    /** Available points, from the server's {@link SkillPackets.State}. */
    private static int points() {
        // With no state received yet this reports 0 points, so nothing reads as learnable.
        return SkillTreeClient.state == null ? 0 : SkillTreeClient.state.points();
    }

    private static boolean reachable(SkillNode node) {
        // Requirements are checked against the synced ranks and the player's class id, which lets
        // class start nodes be reachable without parents.
        return node.requirementsMet(SkillTreeClient.RANKS, SkillTreeClient.classId);
    }

    private boolean canLearn(SkillNode node) {
        // A node is learnable only when all four hold: not yet at max rank, requirements met,
        // enough points already spent in the tree, and enough free points for its cost.
        return rank(node) < node.maxRank() && reachable(node)
                && spent >= node.minSpent() && points() >= node.cost();
    }

    private boolean inCanvas(double mouseX, double mouseY) {
        return mouseX >= canvasX0 && mouseX < canvasX1 && mouseY >= canvasY0 && mouseY < canvasY1;
    }

    /** The node drawn under {@code mouse}, topmost first, honouring zoom: nodes shrink
     *  on screen as you zoom out, so the clickable area must shrink with them. The
     *  hit box is slightly smaller than the drawn socket. */
    private SkillNode nodeAt(SkillTree tree, double mouseX, double mouseY) {
        // Scans from the last node back because later nodes are drawn on top, so the topmost node
        // under the cursor wins.
        float zoom = zoom();
        for (int i = tree.nodes.size() - 1; i >= 0; i--) {
            SkillNode node = tree.nodes.get(i);
            // Half-width shrinks with zoom and loses one zoomed pixel; e.g. size 24 gives 11 at
            // zoom 1 and 5.5 at zoom 0.5.
            float half = node.kind().size * zoom / 2f - zoom; // a little slimmer than the art
            if (Math.abs(mouseX - screenX(tree, node)) <= half
                    && Math.abs(mouseY - screenY(tree, node)) <= half) {
                return node;
            }
        }
        return null;
    }

    /** Caches every edge's endpoints and the tree bounds (once per received instance). */
    private void prepare(SkillTree tree) {
        // Compared by identity: a newly received tree object rebuilds the cache even if its
        // contents are the same.
        if (edgesFor == tree) {
            return;
        }
        edgesFor = tree;
        edges.clear();
        Set<String> seen = new HashSet<>();
        // Start bounds at opposite extremes so the first node sets both min and max.
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        for (SkillNode node : tree.nodes) {
            minX = Math.min(minX, node.x() * tree.unit);
            maxX = Math.max(maxX, node.x() * tree.unit);
            minY = Math.min(minY, node.y() * tree.unit);
            maxY = Math.max(maxY, node.y() * tree.unit);
            List<String> parents = new ArrayList<>(node.requires());
            parents.addAll(node.requiresAny());
            // Both hard requirements and any-of requirements draw a connector; ids that do not
            // resolve to a node are skipped.
            for (String parentId : parents) {
                SkillNode parent = tree.node(parentId);
                if (parent == null) {
                    continue;
                }
                // The key orders the two ids, so "a|b" is produced whether a requires b or b
                // requires a, and a mutual link is drawn once.
                String key = node.id().compareTo(parentId) < 0
                        ? node.id() + "|" + parentId : parentId + "|" + node.id();
                if (seen.add(key)) {
                    edges.add(new SkillNode[]{parent, node});
                }
            }
        }
    }

    private void clampView() {
        // Keeps the view centre within the node bounds so panning cannot lose the tree entirely
        // off screen.
        viewX = Mth.m_14036_(viewX, minX, maxX);
        viewY = Mth.m_14036_(viewY, minY, maxY);
    }

    // ----------------------------------------------------------------- icons

    /** The node's texture icon, resolved once and cached; null when no such texture exists. */
    private ResourceLocation textureIcon(String icon) {
        // A cached hit or a remembered miss returns at once; a miss returns null because nothing
        // was cached.
        ResourceLocation cached = textureIcons.get(icon);
        if (cached != null || missingTextures.contains(icon)) {
            return cached;
        }
        ResourceLocation texture = null;
        // A bare name maps to this mod's skill_icons folder; e.g. "fire" becomes
        // horyzencore:textures/gui/skill_icons/fire.png.
        if (icon.indexOf(':') < 0) {
            texture = ResourceLocation.m_135820_(
                    "horyzencore:textures/gui/skill_icons/" + icon + ".png");
        } else {
            // A namespaced id that is a registered item is left for the item renderer; any other
            // namespaced id is looked up under its own namespace's skill_icons folder.
            ResourceLocation id = ResourceLocation.m_135820_(icon);
            if (id != null && !ForgeRegistries.ITEMS.containsKey(id)) {
                texture = ResourceLocation.m_135820_(
                        id.m_135827_() + ":textures/gui/skill_icons/" + id.m_135815_() + ".png");
            }
        }
        // The texture is only kept when MipmappedTexture.ensure reports true; otherwise the icon
        // is marked missing.
        if (texture != null && MipmappedTexture.ensure(texture)) {
            textureIcons.put(icon, texture);
            return texture;
        }
        missingTextures.add(icon);
        return null;
    }

    private ItemStack itemIcon(String icon) {
        // Resolved once per icon string and cached, including the fallback stack.
        return itemIcons.computeIfAbsent(icon, id -> {
            ResourceLocation location = ResourceLocation.m_135820_(id);
            Item item = location == null ? null : ForgeRegistries.ITEMS.getValue(location);
            // A malformed id, an unregistered item or Items.f_41852_ all fall back to
            // Items.f_42517_, so a node always shows some item.
            return new ItemStack(item == null || item == Items.f_41852_ ? Items.f_42517_ : item);
        });
    }

    /** Draws a node icon square: its PNG texture, mip-mapped for small draw sizes,
     *  or the item art rendered at item scale. */
    private void drawIcon(GuiGraphics g, String icon, int x, int y, int size, boolean dim) {
        // Textures take precedence; only icons with no texture fall through to the item path.
        ResourceLocation texture = textureIcon(icon);
        if (texture != null) {
            if (dim) {
                // The shader colour must be restored after the blit, or every later draw would
                // stay darkened.
                RenderSystem.setShaderColor(0.4F, 0.41F, 0.46F, 1F);
            }
            g.m_280411_(texture, x, y, size, size, 0, 0, 64, 64, 64, 64);
            if (dim) {
                RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
            }
            return;
        }
        // Item art is drawn at 16 pixels, so the pose is scaled by size/16 to fill the requested
        // square; e.g. size 32 scales by 2.
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x, y, 0);
        pose.m_85841_(size / 16f, size / 16f, 1f);
        g.m_280480_(itemIcon(icon), 0, 0);
        if (dim) {
            // Lifts the dark overlay in z so it covers the item model rather than being hidden
            // behind it.
            pose.m_252880_(0, 0, 260);
            g.m_280509_(0, 0, 16, 16, 0x99000000);
        }
        pose.m_85849_();
    }

    private static ResourceLocation tex(String name) {
        // Builds horyzencore:textures/gui/skill_tree/<name>.png, e.g. tex("socket_small") for a
        // kind whose textureName is "small".
        return new ResourceLocation("horyzencore", TEX + name + ".png");
    }

    private static void tint(int rgb) {
        // Sets the shader colour from the RGB bytes only, with full alpha; the caller resets it to
        // white afterwards.
        RenderSystem.setShaderColor((rgb >> 16 & 255) / 255f, (rgb >> 8 & 255) / 255f,
                (rgb & 255) / 255f, 1f);
    }

    private static int scale(int rgb, float factor) {
        // Multiplies each channel and clamps to 255, dropping alpha; e.g. 0x404040 times 1.3 gives
        // 83 per channel, 0x535353.
        int r = Math.min(255, (int) ((rgb >> 16 & 255) * factor));
        int gr = Math.min(255, (int) ((rgb >> 8 & 255) * factor));
        int b = Math.min(255, (int) ((rgb & 255) * factor));
        return r << 16 | gr << 8 | b;
    }

    // -------------------------------------------------------------------- rendering

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background is drawn even when no tree or state has arrived, so the screen is simply
        // empty until both are synced.
        m_280273_(g);

        SkillTree tree = SkillTreeClient.tree;
        SkillPackets.State state = SkillTreeClient.state;
        if (tree == null || state == null) {
            return;
        }
        // Refreshes the edge and bounds cache before anything that draws or clamps the view.
        prepare(tree);
        // spent must be set before drawing, since canLearn, frames, the tooltip and the panel all
        // read it.
        spent = tree.spent(SkillTreeClient.RANKS);

        // No hover while dragging or off the canvas, so the panel falls back to the selection and
        // no tooltip appears mid-pan.
        hovered = inCanvas(mouseX, mouseY) && !dragging ? nodeAt(tree, mouseX, mouseY) : null;
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        drawCanvas(g, tree);
        drawHeader(g, tree, state);
        drawPanel(g, tree, mouseX, mouseY);
        drawFooter(g, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, partialTick); // widgets
        // The dialog suppresses the hover tooltip so the two never overlap.
        if (confirmNode != null || confirmReset) {
            drawConfirm(g, mouseX, mouseY); // modal over everything
        } else if (hovered != null) {
            HoryzenTooltip.render(g, f_96547_, nodeTooltip(hovered), mouseX, mouseY, hovered.color());
        }
    }

    private boolean dialogOpen() {
        return confirmNode != null || confirmReset;
    }

    private void drawConfirm(GuiGraphics g, int mouseX, int mouseY) {
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(0, 0, 400);
        // Raised to z 400 so the dim layer and dialog cover nodes, ribbons and item icons drawn
        // earlier at lower depth.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xA0000000);

        int w = 250;
        int h = 104;
        int x0 = (f_96543_ - w) / 2;
        int y0 = (f_96544_ - h) / 2;
        EldenUI.panel(g, x0, y0, x0 + w, y0 + h);
        g.m_280024_(x0 + 1, y0 + 1, x0 + w - 1, y0 + 28, 0x18C8A862, 0x00C8A862);
        int cx = x0 + w / 2;
        if (confirmReset) {
            EldenUI.title(g, f_96547_, "RESET SKILL TREE", cx, y0 + 10, w / 2 - 14);
            Component line1 = Component.m_237113_("All points are refunded.");
            Component line2 = Component.m_237113_("Uses one Respec Tome.");
            g.m_280614_(f_96547_, line1, cx - f_96547_.m_92852_(line1) / 2, y0 + 34, TEXT, false);
            g.m_280614_(f_96547_, line2, cx - f_96547_.m_92852_(line2) / 2, y0 + 46, MUTED, false);
        } else {
            SkillNode node = confirmNode;
            EldenUI.title(g, f_96547_, "LEARN SKILL", cx, y0 + 10, w / 2 - 14);
            Component name = EldenUI.serif(node.name());
            int nameColor = node.kind() == NodeKind.KEYSTONE ? GOLD : 0xFFF5EEDC;
            g.m_280614_(f_96547_, name, cx - f_96547_.m_92852_(name) / 2, y0 + 33, nameColor, false);
            int rank = rank(node);
            // Multi-rank nodes show the rank about to be bought; e.g. rank 2 of 5 reads "Rank 3 of
            // 5".
            String rankText = node.maxRank() > 1
                    ? "Rank " + (rank + 1) + " of " + node.maxRank() + "  ·  " : "";
            // Points remaining after the purchase, e.g. 4 points and cost 1 shows "3 left".
            int left = points() - node.cost();
            Component cost = Component.m_237113_(rankText + node.cost()
                    + (node.cost() == 1 ? " point" : " points") + "  ·  " + left + " left");
            g.m_280614_(f_96547_, cost, cx - f_96547_.m_92852_(cost) / 2, y0 + 48, MUTED, false);
        }

        int bw = 90;
        int by = y0 + h - 28;
        // Confirm and Cancel sit 6 pixels either side of the dialog centre and are re-recorded
        // every frame the dialog is drawn.
        confirmYes.set(cx - bw - 6, by, cx - 6, by + 18, true);
        confirmNo.set(cx + 6, by, cx + 6 + bw, by + 18, true);
        EldenUI.button(g, f_96547_, confirmYes.x0, confirmYes.y0, confirmYes.x1, confirmYes.y1,
                "Confirm", confirmYes.contains(mouseX, mouseY), true, true);
        EldenUI.button(g, f_96547_, confirmNo.x0, confirmNo.y0, confirmNo.x1, confirmNo.y1,
                "Cancel", confirmNo.contains(mouseX, mouseY), true, false);
        pose.m_85849_();
    }

    private void closeConfirm(boolean accept) {
        if (accept) {
            if (confirmReset) {
                Horyzencore.CHANNEL.sendToServer(new SkillPackets.RequestC2S(
                        SkillPackets.Request.RESET, ""));
            } else if (confirmNode != null && canLearn(confirmNode)) {
                Horyzencore.CHANNEL.sendToServer(new SkillPackets.RequestC2S(
                        SkillPackets.Request.UNLOCK, confirmNode.id()));
            }
        }
        // Both flags clear on accept and on cancel, so the dialog closes either way.
        confirmNode = null;
        confirmReset = false;
        click();
    }

    // ---------------------------------------------------------------- the canvas

    private void drawCanvas(GuiGraphics g, SkillTree tree) {
        // A one-pixel dark border, then the canvas fill, before clipping begins.
        g.m_280509_(canvasX0 - 1, canvasY0 - 1, canvasX1 + 1, canvasY1 + 1, 0xFF040302);
        g.m_280509_(canvasX0, canvasY0, canvasX1, canvasY1, BG);
        // Everything up to the matching m_280618_ at the end is confined to the canvas box, so
        // nodes and labels near the edge are cut off instead of spilling onto the panel.
        g.m_280588_(canvasX0, canvasY0, canvasX1, canvasY1);

        // A soft wash toward the centre, darkening toward the top and bottom edges.
        int cx = (int) centerX();
        int cy = (int) centerY();
        int rw = (canvasX1 - canvasX0) / 2;
        // Two horizontal gradients meet at the centre column, brightest there, and two vertical
        // ones darken toward the top and bottom.
        EldenUI.hGradient(g, canvasX0, canvasY0, cx, canvasY1, 0x00000000, 0x14C8A862);
        EldenUI.hGradient(g, cx, canvasY0, canvasX1, canvasY1, 0x14C8A862, 0x00000000);
        g.m_280024_(canvasX0, canvasY0, canvasX1, cy, 0x50000000, 0x00000000);
        g.m_280024_(canvasX0, cy, canvasX1, canvasY1, 0x00000000, 0x60000000);

        g.m_286007_(() -> drawStars(g));
        float zoom = zoom();
        Component title;
        for (SkillTree.Label label : tree.labels) {
            // Labels use the same tree-to-screen mapping as nodes but with the zoom sampled once
            // for the loop.
            float sx = centerX() + (label.x() * tree.unit - viewX) * zoom;
            float sy = centerY() + (label.y() * tree.unit - viewY) * zoom;
            title = EldenUI.serif(label.text().toUpperCase(java.util.Locale.ROOT));
            // Labels double in size from zoom 1.25 up.
            int size = zoom >= 1.25F ? 2 : 1;
            // Mixes the label colour 35% toward the text colour and forces full alpha.
            int color = 0xFF000000 | EldenUI.mix(0xFF000000 | label.color(), TEXT, 0.35F);
            int tw = f_96547_.m_92852_(title) * size;
            // Push the name outward along the label's own direction from the tree origin,
            // so it sits beyond the nodes it names.
            float lx = label.x();
            float ly = label.y();
            float len = (float) Math.sqrt(lx * lx + ly * ly);
            // A label at the tree origin has no direction, so it is left unpushed.
            if (len > 0.001F) {
                float dx = lx / len;
                float dy = ly / len;
                // The push grows with the text half-width horizontally and the text height
                // vertically; e.g. a label at (3,4) with width 60 and size 1 gets dx 0.6, dy 0.8,
                // push 18+4+10 = 32, moving it by (19.2, 25.6).
                float push = Math.abs(dx) * (tw / 2f) + Math.abs(dy) * (5f * size) + 10f;
                sx += dx * push;
                sy += dy * push;
            }
            // Drawn at the rounded position, then scaled.
            PoseStack pose = g.m_280168_();
            pose.m_85836_();
            // The scale is applied after the rounded translation, so the text anchor lands on a
            // whole pixel at any size.
            pose.m_252880_(Math.round(sx), Math.round(sy), 0);
            pose.m_85841_(size, size, 1);
            int half = f_96547_.m_92852_(title) / 2;
            // Shadow first, one pixel down-right and half transparent, then the coloured text over
            // it.
            g.m_280614_(f_96547_, title, -half + 1, -3, 0xA0000000, false);
            g.m_280614_(f_96547_, title, -half, -4, color, false);
            pose.m_85849_();
        }

        // Connector lines go beneath the nodes.
        g.m_286007_(() -> {
            for (SkillNode[] edge : edges) {
                drawEdge(g, tree, edge[0], edge[1]);
            }
        });

        // Nodes are drawn in list order after the edges, so later nodes overlap earlier ones,
        // which is the order nodeAt reverses.
        for (SkillNode node : tree.nodes) {
            drawNode(g, tree, node);
        }
        g.m_280618_();
    }

    private void drawStars(GuiGraphics g) {
        float zoom = zoom();
        for (float[] star : STARS) {
            float depth = star[3];
            // Parallax: the pan is scaled by depth and zoom only partly applies; at zoom 1 the
            // factor is 1, so a star at x 200 with depth 0.5 and viewX 100 lands (200-50)*0.5 = 75
            // pixels right of centre.
            int sx = (int) (centerX() + (star[0] - viewX * depth) * (0.4F + zoom * 0.6F) * depth);
            int sy = (int) (centerY() + (star[1] - viewY * depth) * (0.4F + zoom * 0.6F) * depth);
            if (sx < canvasX0 || sx >= canvasX1 || sy < canvasY0 || sy >= canvasY1) {
                continue;
            }
            // Brightness is scaled to 70% and warmed: red +20, green +6, blue -18, each clamped to
            // 0..255.
            int v = (int) (star[2] * 0.7F);
            int color = 0xFF000000 | Math.min(255, v + 20) << 16
                    | Math.min(255, v + 6) << 8 | Math.max(0, v - 18);
            // Stars brighter than 130 draw as 2x2 squares, the rest as single pixels.
            int s = star[2] > 130 ? 2 : 1;
            g.m_280509_(sx, sy, sx + s, sy + s, color);
        }
    }

    private void drawEdge(GuiGraphics g, SkillTree tree, SkillNode a, SkillNode b) {
        int ra = rank(a);
        int rb = rank(b);
        int color;
        float width;
        // Both ends learned draws a thick line in the child's colour; exactly one learned draws
        // the open colour; neither draws the locked colour.
        if (ra > 0 && rb > 0) {
            color = 0xFF000000 | b.color();
            width = 3F;
        } else if (ra > 0 || rb > 0) {
            color = LINE_OPEN;
            width = 2F;
        } else {
            color = LINE_LOCKED;
            width = 2F;
        }

        float x0 = screenX(tree, a);
        float y0 = screenY(tree, a);
        float x1 = screenX(tree, b);
        float y1 = screenY(tree, b);
        // Culls a segment whose bounding box lies wholly outside the canvas; a segment crossing
        // the canvas with both ends outside is still drawn.
        if (Math.max(x0, x1) < canvasX0 || Math.min(x0, x1) > canvasX1
                || Math.max(y0, y1) < canvasY0 || Math.min(y0, y1) > canvasY1) {
            return;
        }

        float dx = x1 - x0;
        float dy = y1 - y0;
        float length = Mth.m_14116_(dx * dx + dy * dy);
        // Skips zero-length segments, which would give a degenerate rotation and scale.
        if (length < 1F) {
            return;
        }
        // A unit square, rotated and stretched into the line.
        float w = Math.max(1F, width * zoom());
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x0, y0, 0);
        // Rotates by the segment's angle about its start point, so the unit square's x axis runs
        // along the line.
        pose.m_252781_(Axis.f_252403_.m_252961_((float) Math.atan2(dy, dx)));
        // Shifts up by half the width so the stretched square is centred on the line rather than
        // hanging below it.
        pose.m_252880_(0, -w / 2f, 0);
        pose.m_85841_(length, w, 1F);
        g.m_280509_(0, 0, 1, 1, color);
        pose.m_85849_();
    }

    private void drawNode(GuiGraphics g, SkillTree tree, SkillNode node) {
        float zoom = zoom();
        float sx = screenX(tree, node);
        float sy = screenY(tree, node);
        int size = node.kind().size;
        float half = size * zoom / 2f;
        // Culls nodes whose drawn square lies wholly outside the canvas.
        if (sx + half < canvasX0 || sx - half > canvasX1
                || sy + half < canvasY0 || sy - half > canvasY1) {
            return;
        }

        int rank = rank(node);
        boolean learnable = canLearn(node);
        boolean classStart = rank == 0 && node.isStartFor(SkillTreeClient.classId);
        int frame;
        // Frame priority: learned nodes use their own colour, dimmed to 72% until maxed; then an
        // unlearned class start at 90%; then learnable, reachable and locked greys.
        if (rank > 0) {
            frame = rank >= node.maxRank() ? node.color() : scale(node.color(), 0.72F);
        } else if (classStart) {
            frame = scale(node.color(), 0.9F);
        } else if (learnable) {
            frame = FRAME_OPEN;
        } else if (reachable(node)) {
            frame = FRAME_REACHABLE;
        } else {
            frame = FRAME_LOCKED;
        }
        // Hover brightens the frame and ORs in 0x20 per channel, so even a dark frame lifts; e.g.
        // 0x404040 becomes 0x535353 then 0x737373.
        if (node == hovered) {
            frame = scale(frame, 1.3F) | 0x00202020;
        }

        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(sx, sy, 0);
        pose.m_85841_(zoom, zoom, 1F);

        // Socket, icon and frame are drawn around the origin in unscaled pixels; the pose supplies
        // position and zoom.
        int h = size / 2;
        String kind = node.kind().textureName();
        g.m_280163_(tex("socket_" + kind), -h, -h, 0, 0, size, size, size, size);

        // Icon centred in the socket, dimmed while out of reach.
        int iconSize = node.kind().iconSize;
        // The icon is dimmed only for nodes that are unlearned, not learnable and not this class's
        // start.
        drawIcon(g, node.icon(), -iconSize / 2, -iconSize / 2, iconSize,
                rank == 0 && !learnable && !classStart);

        // The frame texture is tinted with the chosen colour; resetting the shader colour right
        // after keeps later draws untinted.
        tint(frame);
        g.m_280163_(tex("frame_" + kind), -h, -h, 0, 0, size, size, size, size);
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);

        pose.m_85849_();

        // Rank ribbon, only where it matters.
        if (node.maxRank() > 1 && (rank > 0 || learnable || node == hovered)
                && (zoom >= 0.75F || node == hovered)) {
            // The ribbon shows rank over max below the socket, only for multi-rank nodes that are
            // learned, learnable or hovered, and below zoom 0.75 only on hover.
            String text = rank + "/" + node.maxRank();
            int tw = f_96547_.m_92895_(text);
            int bx = Math.round(sx);
            int ty = Math.round(sy + half) + 2;
            pose.m_85836_();
            // Lifted to z 300 so the ribbon stays above neighbouring sockets and item icons.
            pose.m_252880_(0, 0, 300);
            g.m_280509_(bx - tw / 2 - 3, ty - 1, bx + tw / 2 + 3, ty + 9, LINE_LOCKED);
            g.m_280509_(bx - tw / 2 - 2, ty, bx + tw / 2 + 2, ty + 8, 0xF00C0B09);
            int color = rank >= node.maxRank() ? GOLD : rank > 0 ? TEXT : MUTED;
            g.m_280056_(f_96547_, text, bx - tw / 2, ty, color, false);
            pose.m_85849_();
        }
    }

    /** Letter-spaced, centred, with a drop shadow. */
    private void spaced(GuiGraphics g, String text, int cx, int y, int color, int spacing) {
        // Total width is the sum of character widths plus spacing between characters but not after
        // the last; e.g. "AB" at 5 pixels each with spacing 2 is 12, so it starts at cx-6.
        int total = 0;
        for (int i = 0; i < text.length(); i++) {
            total += f_96547_.m_92895_(String.valueOf(text.charAt(i))) + (i < text.length() - 1 ? spacing : 0);
        }
        int x = cx - total / 2;
        for (int i = 0; i < text.length(); i++) {
            String ch = String.valueOf(text.charAt(i));
            g.m_280056_(f_96547_, ch, x + 1, y + 1, 0x90000000, false);
            g.m_280056_(f_96547_, ch, x, y, color, false);
            x += f_96547_.m_92895_(ch) + spacing;
        }
    }

    /** Hover card: name, kind line, effect lines and status. */
    private List<Component> nodeTooltip(SkillNode node) {
        List<Component> lines = new ArrayList<>();
        int rank = rank(node);
        lines.add(Component.m_237113_(node.name()));
        String sub = node.kind().label;
        // Multi-rank nodes always show their rank; single-rank nodes add "Learned" once taken.
        if (node.maxRank() > 1) {
            sub += "  ·  Rank " + rank + "/" + node.maxRank();
        } else if (rank > 0) {
            sub += "  ·  Learned";
        }
        lines.add(Component.m_237113_(sub).m_130938_(s -> s.m_178520_(0x00A0957F)));
        for (SkillNode.Bonus bonus : node.bonuses()) {
            // Each bonus line is red when its per-rank value is negative, blue otherwise; colours
            // are masked to RGB for the text style.
            int color = bonus.perRank() < 0 ? RED : STAT;
            lines.add(AttributeText.describe(bonus.attribute(), bonus.perRank(), bonus.operation())
                    .m_130938_(s -> s.m_178520_(color & 0x00FFFFFF)));
        }
        for (SkillNode.Special special : node.specials()) {
            double value = special.perRank();
            int color = value < 0 ? RED : SPECIAL;
            // Specials are shown as percentages of their per-rank value; e.g. 0.05 reads "+5% "
            // followed by the type suffix.
            lines.add(Component.m_237113_((value >= 0 ? "+" : "") + AttributeText.number(value * 100)
                            + "% " + special.type().suffix)
                    .m_130938_(s -> s.m_178520_(color & 0x00FFFFFF)));
        }
        String status;
        int statusColor;
        // Status follows the same order as the panel's button: maxed, learnable, unreachable, too
        // little spent, then short of points.
        if (rank >= node.maxRank()) {
            status = node.maxRank() > 1 ? "Mastered" : "Learned";
            statusColor = GREEN;
        } else if (canLearn(node)) {
            status = "Click to learn  (" + node.cost() + (node.cost() == 1 ? " point)" : " points)");
            statusColor = GREEN;
        } else if (!reachable(node)) {
            status = "Locked: learn a connected node first";
            statusColor = RED;
        } else if (spent < node.minSpent()) {
            status = "Spend " + node.minSpent() + " points in the tree first";
            statusColor = RED;
        } else {
            status = "Needs " + node.cost() + (node.cost() == 1 ? " point" : " points");
            statusColor = RED;
        }
        lines.add(Component.m_237119_());
        lines.add(Component.m_237113_(status).m_130938_(s -> s.m_178520_(statusColor & 0x00FFFFFF)));
        return lines;
    }

    // -------------------------------------------------------------- chrome

    private void drawHeader(GuiGraphics g, SkillTree tree, SkillPackets.State state) {
        int x0 = MARGIN;
        int y0 = MARGIN;
        int x1 = f_96543_ - MARGIN;
        int y1 = MARGIN + HEADER_H;
        EldenUI.panel(g, x0, y0, x1, y1);

        int ty = y0 + 9;
        Component title = EldenUI.serif(tree.title.toUpperCase(java.util.Locale.ROOT));
        int titleW = f_96547_.m_92852_(title);
        g.m_280614_(f_96547_, title, x0 + 10, ty, 0xFFF5EEDC, false);

        int cursor = x0 + 10 + titleW + 8;
        EldenUI.diamond(g, cursor, ty + 4, 1, 0xFFC8A862);
        cursor += 8;

        // At max level the XP text is empty and the bar is drawn full in gold.
        boolean max = state.level() >= state.maxLevel();
        String level = "Level " + state.level() + (max ? " (max)" : "");
        g.m_280056_(f_96547_, level, cursor, ty, MUTED, false);
        cursor += f_96547_.m_92895_(level) + 12;

        String pts = state.points() + (state.points() == 1 ? " point" : " points");
        boolean hasPoints = state.points() > 0;
        int ptsX = x1 - 12 - f_96547_.m_92895_(pts);
        g.m_280056_(f_96547_, pts, ptsX, ty, hasPoints ? GOLD : MUTED, false);
        if (hasPoints) {
            EldenUI.diamond(g, ptsX - 7, ty + 4, 2, GOLD);
        }

        String xp = max ? "" : state.xp() + " / " + state.xpNext();
        int barX0 = cursor;
        // The bar runs from after the level text to before the XP text and points, and is dropped
        // entirely when under 40 pixels remain.
        int barX1 = ptsX - 18 - (xp.isEmpty() ? 0 : f_96547_.m_92895_(xp) + 8);
        if (barX1 - barX0 >= 40) {
            // A non-positive xpNext is treated as full to avoid dividing by zero; otherwise e.g.
            // 30 of 120 gives 0.25, capped at 1.
            float ratio = max || state.xpNext() <= 0 ? 1F
                    : Math.min(1F, (float) state.xp() / state.xpNext());
            int by = y0 + HEADER_H / 2 - 1;
            EldenUI.bar(g, barX0, by, barX1, by + 3, ratio, max ? 0x00EACF8E : 0x00C8A862);
            if (!xp.isEmpty()) {
                g.m_280056_(f_96547_, xp, barX1 + 8, ty, DIM, false);
            }
        }
    }

    private void drawFooter(GuiGraphics g, int mouseX, int mouseY) {
        int y0 = canvasY1 + GAP;
        int y1 = y0 + FOOTER_H;
        String resetLabel = "Reset (Respec Tome)";
        int resetW = f_96547_.m_92895_(resetLabel) + 14;
        int x1 = f_96543_ - MARGIN;
        // Reset is inactive until at least one node has a rank, and is anchored at the right edge
        // with Center to its left.
        resetButton.set(x1 - resetW, y0, x1, y1, !SkillTreeClient.RANKS.isEmpty());
        int centerW = f_96547_.m_92895_("Center") + 14;
        centerButton.set(resetButton.x0 - GAP - centerW, y0, resetButton.x0 - GAP, y1, true);
        button(g, centerButton, "Center", mouseX, mouseY, false);
        button(g, resetButton, resetLabel, mouseX, mouseY, false);
        String hint = "Drag to move  ·  Scroll to zoom  ·  Click a node to learn it";
        // The hint is drawn only when it fits left of the Center button with 8 pixels to spare.
        if (MARGIN + f_96547_.m_92895_(hint) < centerButton.x0 - 8) {
            g.m_280056_(f_96547_, hint, MARGIN + 2, y0 + 5, DIM, false);
        }
    }

    private void button(GuiGraphics g, Rect r, String label, int mouseX, int mouseY, boolean primary) {
        boolean hover = r.active && r.contains(mouseX, mouseY);
        EldenUI.button(g, f_96547_, r.x0, r.y0, r.x1, r.y1, label, hover, r.active, primary);
    }

    // ------------------------------------------------------------ detail panel

    private void drawPanel(GuiGraphics g, SkillTree tree, int mouseX, int mouseY) {
        EldenUI.panel(g, panelX0, canvasY0, panelX1, canvasY1);
        // Hover wins over selection; the selection may also name an id that is no longer in the
        // tree, which shows the summary.
        SkillNode node = hovered != null ? hovered
                : selected == null ? null : tree.node(selected);
        if (node == null) {
            // Zeroing the learn rectangle stops a click on the panel foot from hitting a button
            // drawn for an earlier node.
            learnButton.set(0, 0, 0, 0, false);
            drawSummary(g, tree);
        } else {
            drawNodeInfo(g, tree, node, mouseX, mouseY);
        }
    }

    /** Wraps {@code text}, stopping (leaving the rest) at {@code bottom}. */
    private int wrapped(GuiGraphics g, Component text, int x, int y, int w, int color, int bottom) {
        for (FormattedCharSequence line : f_96547_.m_92923_(text, w)) {
            // Stops before a 9-pixel line would cross bottom; lines advance by 10, and the
            // returned y is where the next text should start.
            if (y + 9 > bottom) {
                return y;
            }
            g.m_280649_(f_96547_, line, x, y, color, false);
            y += 10;
        }
        return y;
    }

    private void drawNodeInfo(GuiGraphics g, SkillTree tree, SkillNode node, int mouseX, int mouseY) {
        int pad = 8;
        int x = panelX0 + pad;
        int w = panelX1 - panelX0 - pad * 2;
        int y = canvasY0 + pad;
        int rank = rank(node);
        int buttonY = canvasY1 - pad - 16;
        int bottom = buttonY - 16;

        // Colour glyph, then the serif head: name and kind sub-line.
        g.m_280509_(x, y, x + 36, y + 36, 0xFF000000 | scale(node.color(), rank > 0 ? 0.9F : 0.45F));
        g.m_280509_(x + 1, y + 1, x + 35, y + 35, 0xFF0C0B09);
        drawIcon(g, node.icon(), x + 2, y + 2, 32, false);
        int nameX = x + 42;
        int nameY = y + 2;
        int nameColor = node.kind() == NodeKind.KEYSTONE ? GOLD : 0xFFF5EEDC;
        nameY = wrapped(g, EldenUI.serif(node.name()), nameX, nameY, w - 42, nameColor, bottom);
        String kind = node.kind().label.toUpperCase(java.util.Locale.ROOT);
        g.m_280056_(f_96547_, kind, nameX, nameY + 2, 0xFF000000 | EldenUI.mix(0xFF000000 | node.color(),
                MUTED, 0.4F), false);
        // Content resumes below whichever is lower, the 36-pixel icon or the wrapped name and kind
        // line.
        y = Math.max(y + 42, nameY + 14);

        // Rank row: pips (count) or a learned line (single rank).
        if (node.maxRank() > 1) {
            g.m_280056_(f_96547_, "Rank " + rank + "/" + node.maxRank(), x, y, MUTED, false);
            // Pips start after the width of "Rank 10/10", so they line up across nodes whatever
            // the actual rank text.
            int pipX = x + f_96547_.m_92895_("Rank 10/10") + 6;
            // Each pip is 5 pixels wide on a 7-pixel pitch, and the loop stops before a pip would
            // pass the panel's inner edge.
            for (int i = 0; i < node.maxRank() && pipX + 6 <= x + w; i++, pipX += 7) {
                g.m_280509_(pipX, y + 1, pipX + 5, y + 7,
                        i < rank ? 0xFF000000 | node.color() : 0xFF2C271E);
            }
            y += 13;
        } else if (rank > 0) {
            g.m_280056_(f_96547_, "Learned", x, y, GREEN, false);
            y += 13;
        }

        // Clips the scrolling text above the learn button so long descriptions cannot run under
        // it.
        g.m_280588_(panelX0, canvasY0, panelX1, bottom);
        if (!node.description().isEmpty()) {
            y = wrapped(g, Component.m_237113_(node.description()).m_130938_(s -> s.m_131155_(true)),
                    x, y, w, MUTED, bottom);
            y += 5;
        }

        EldenUI.section(g, f_96547_, node.maxRank() > 1 ? "Per rank" : "Effect", x, y, w);
        y += 11;
        y = effectLines(g, node, 1, x, y, w, bottom);

        if (rank > 0 && node.maxRank() > 1) {
            y += 4;
            EldenUI.section(g, f_96547_, "Current total", x, y, w);
            y += 11;
            y = effectLines(g, node, rank, x, y, w, bottom);
        }

        y += 5;
        boolean startHere = node.isStartFor(SkillTreeClient.classId);
        if (startHere && rank == 0) {
            y = wrapped(g, Component.m_237113_("Your class can start here."), x, y, w, GREEN, bottom);
        } else if (!reachable(node)) {
            List<String> missing = new ArrayList<>();
            // Only hard requirements that are still unlearned are named; unknown ids are skipped.
            for (String id : node.requires()) {
                SkillNode required = tree.node(id);
                if (required != null && rank(required) <= 0) {
                    missing.add(required.name());
                }
            }
            if (!missing.isEmpty()) {
                y = wrapped(g, Component.m_237113_("Requires " + String.join(", ", missing)),
                        x, y, w, RED, bottom);
            }
            if (!node.requiresAny().isEmpty()) {
                List<String> any = new ArrayList<>();
                for (String id : node.requiresAny()) {
                    SkillNode option = tree.node(id);
                    if (option != null) {
                        any.add(option.name());
                    }
                }
                // The any-of line lists every option, learned or not, and the count is capped at
                // the number of options found.
                int count = Math.min(node.requiresAnyCount(), any.size());
                String prefix = count <= 1 ? "Requires one of: " : "Requires " + count + " of: ";
                y = wrapped(g, Component.m_237113_(prefix + String.join(", ", any)), x, y, w, RED, bottom);
            }
        }
        // The spend requirement is shown only while the node is still unlearned.
        if (node.minSpent() > 0 && spent < node.minSpent() && rank == 0) {
            y = wrapped(g, Component.m_237113_("Spend " + node.minSpent()
                            + " points in the tree first (" + spent + " spent)"), x, y, w, RED, bottom);
        }
        g.m_280618_();

        // Learn / status button, docked at the panel foot.
        boolean maxed = rank >= node.maxRank();
        String cost = node.cost() + (node.cost() == 1 ? " point" : " points");
        String label;
        if (maxed) {
            label = node.maxRank() > 1 ? "Mastered" : "Learned";
        } else if (canLearn(node)) {
            label = "Learn  (" + cost + ")";
        } else if (points() < node.cost() && reachable(node) && spent >= node.minSpent()) {
            label = "Needs " + cost;
        } else {
            label = "Locked";
        }
        // The button is clickable only when the node is learnable, matching the check learn()
        // makes.
        learnButton.set(x, buttonY, x + w, buttonY + 16, canLearn(node));
        button(g, learnButton, label, mouseX, mouseY, true);
    }

    /** One node's effect, scaled by {@code ranks} (1 = per-rank view). */
    private int effectLines(GuiGraphics g, SkillNode node, int ranks, int x, int y, int w, int bottom) {
        // Values are multiplied by ranks, but the colour follows the per-rank sign.
        for (SkillNode.Bonus bonus : node.bonuses()) {
            MutableComponent text = AttributeText.describe(
                    bonus.attribute(), bonus.perRank() * ranks, bonus.operation());
            y = wrapped(g, text, x + 4, y, w - 4, bonus.perRank() < 0 ? RED : STAT, bottom);
        }
        for (SkillNode.Special special : node.specials()) {
            // Special values scale the same way; e.g. 0.02 per rank at rank 3 shows "+6%".
            double value = special.perRank() * ranks;
            String text = (value >= 0 ? "+" : "") + AttributeText.number(value * 100)
                    + "% " + special.type().suffix;
            y = wrapped(g, Component.m_237113_(text), x + 4, y, w - 4,
                    value < 0 ? RED : SPECIAL, bottom);
        }
        return y;
    }

    /**
     * Bonuses are summed per attribute and operation, so additive and multiplicative modifiers of
     * one attribute stay separate.
     */
    private record StatKey(ResourceLocation attribute, AttributeModifier.Operation operation) {}

    /** Nothing selected: the running total of everything learned so far. */
    private void drawSummary(GuiGraphics g, SkillTree tree) {
        int pad = 8;
        int x = panelX0 + pad;
        int w = panelX1 - panelX0 - pad * 2;
        int y = canvasY0 + pad;
        int bottom = canvasY1 - pad;

        EldenUI.section(g, f_96547_, "Your bonuses", x, y, w);
        y += 12;
        g.m_280056_(f_96547_, spent + " points spent", x, y, MUTED, false);
        y += 16;

        // LinkedHashMap keeps stats in the order they are first met in the node list; specials
        // follow the enum's declaration order.
        Map<StatKey, Double> stats = new LinkedHashMap<>();
        EnumMap<SpecialType, Double> specials = new EnumMap<>(SpecialType.class);
        for (SkillNode node : tree.nodes) {
            // Ranks above maxRank are clamped so an oversized synced rank cannot inflate the
            // totals.
            int rank = Math.min(rank(node), node.maxRank());
            if (rank <= 0) {
                continue;
            }
            for (SkillNode.Bonus bonus : node.bonuses()) {
                stats.merge(new StatKey(bonus.attribute(), bonus.operation()),
                        bonus.perRank() * rank, Double::sum);
            }
            for (SkillNode.Special special : node.specials()) {
                specials.merge(special.type(), special.perRank() * rank, Double::sum);
            }
        }

        if (stats.isEmpty() && specials.isEmpty()) {
            // Name the actual start, from the received tree; shape-agnostic fallback.
            String start = "Nothing learned yet. Click the star in the centre to begin.";
            for (SkillNode node : tree.nodes) {
                if (node.isStartFor(SkillTreeClient.classId)) {
                    start = "Nothing learned yet. Your class can start at "
                            + node.name() + " or in the centre.";
                    break;
                }
            }
            wrapped(g, Component.m_237113_(start), x, y, w, MUTED, bottom);
            return;
        }

        g.m_280588_(panelX0, canvasY0, panelX1, bottom);
        for (Map.Entry<StatKey, Double> entry : stats.entrySet()) {
            double value = entry.getValue();
            // Totals that cancel to nearly zero are left out.
            if (Math.abs(value) < 1e-9) {
                continue;
            }
            MutableComponent text = AttributeText.describe(entry.getKey().attribute(), value,
                    entry.getKey().operation());
            y = wrapped(g, text, x, y, w, value < 0 ? RED : STAT, bottom);
        }
        for (Map.Entry<SpecialType, Double> entry : specials.entrySet()) {
            // Each special total is capped at its type's cap before display.
            double value = Math.min(entry.getKey().cap, entry.getValue());
            String text = "+" + AttributeText.number(value * 100) + "% " + entry.getKey().suffix;
            y = wrapped(g, Component.m_237113_(text), x, y, w, SPECIAL, bottom);
        }
        g.m_280618_();
    }

    // ---------------------------------------------------------------- input

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // While a dialog is open only left clicks on Confirm or Cancel act, and every click is
        // consumed.
        if (dialogOpen()) {
            if (button == 0 && confirmYes.contains(mouseX, mouseY)) {
                closeConfirm(true);
            } else if (button == 0 && confirmNo.contains(mouseX, mouseY)) {
                closeConfirm(false);
            }
            return true; // modal: nothing behind it reacts
        }
        SkillTree tree = SkillTreeClient.tree;
        // The canvas check comes first, so a press there never reaches the buttons; node clicks
        // resolve on release.
        if (button == 0 && tree != null) {
            // A press on the canvas may become a drag or a node click on release.
            if (inCanvas(mouseX, mouseY)) {
                pressInCanvas = true;
                dragging = false;
                pressX = mouseX;
                pressY = mouseY;
                return true;
            }
            // The learn button acts on the selection; hover is only set inside the canvas, so
            // while the cursor is on the button the panel shows that same selected node.
            if (learnButton.active && learnButton.contains(mouseX, mouseY) && selected != null) {
                SkillNode node = tree.node(selected);
                if (node != null) {
                    learn(node);
                }
                return true;
            }
            // Center only resets the pan; zoom is kept.
            if (centerButton.contains(mouseX, mouseY)) {
                viewX = 0;
                viewY = 0;
                click();
                return true;
            }
            // Reset opens the confirmation dialog instead of sending at once.
            if (resetButton.active && resetButton.contains(mouseX, mouseY)) {
                confirmReset = true;
                click();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dialogOpen()) {
            return true; // modal: the drag must not pan the tree behind the dim
        }
        if (button == 0 && pressInCanvas) {
            // Movement is measured as Manhattan distance from the press point, so small jitter
            // still counts as a click.
            if (!dragging && Math.abs(mouseX - pressX) + Math.abs(mouseY - pressY) > 3) {
                dragging = true;
            }
            if (dragging) {
                // Screen deltas are divided by zoom so the map tracks the cursor; e.g. a 10-pixel
                // drag at zoom 2 moves the view 5 world units.
                viewX -= (float) (dragX / zoom());
                viewY -= (float) (dragY / zoom());
                clampView();
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (dialogOpen()) {
            pressInCanvas = false;
            dragging = false;
            return true;
        }
        if (button == 0 && pressInCanvas) {
            SkillTree tree = SkillTreeClient.tree;
            // Clicking empty canvas clears the selection; clicking a learnable node selects it and
            // opens the confirmation in one step.
            if (!dragging && tree != null) {
                SkillNode node = nodeAt(tree, mouseX, mouseY);
                // The selection is set even when the node cannot be learned, so its details stay
                // in the panel.
                selected = node == null ? null : node.id();
                if (node != null && canLearn(node)) {
                    learn(node); // one click is a learn
                }
            }
            pressInCanvas = false;
            dragging = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (dialogOpen()) {
            return true;
        }
        if (inCanvas(mouseX, mouseY) && delta != 0) {
            float before = zoom();
            // One zoom step per scroll event whatever the delta size; at either end of the range
            // the event is consumed without change.
            int next = Mth.m_14045_(zoomIndex + (delta > 0 ? 1 : -1), 0, ZOOMS.length - 1);
            if (next == zoomIndex) {
                return true;
            }
            // Zoom about the cursor: the world point under it stays put.
            float worldX = (float) ((mouseX - centerX()) / before + viewX);
            float worldY = (float) ((mouseY - centerY()) / before + viewY);
            zoomIndex = next;
            float after = zoom();
            viewX = worldX - (float) ((mouseX - centerX()) / after);
            viewY = worldY - (float) ((mouseY - centerY()) / after);
            clampView();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (dialogOpen()) {
            // Enter, keypad Enter and Space accept; Escape and Backspace cancel; every key is
            // consumed while the dialog is open.
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER || key == GLFW.GLFW_KEY_SPACE) {
                closeConfirm(true);
            } else if (key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_BACKSPACE) {
                closeConfirm(false);
            }
            return true;
        }
        // The same key that opens the screen is routed to m_7379_ while it is shown.
        if (SkillTreeClient.openKey != null && SkillTreeClient.openKey.m_90832_(key, scanCode)) {
            m_7379_();
            return true;
        }
        // Arrow and WASD keys pan a constant 40 screen pixels, so e.g. at zoom 0.5 each press
        // moves 80 world units.
        float step = 40F / zoom();
        switch (key) {
            case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_A -> viewX -= step;
            case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_D -> viewX += step;
            case GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_W -> viewY -= step;
            case GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_S -> viewY += step;
            default -> {
                return super.m_7933_(key, scanCode, modifiers);
            }
        }
        clampView();
        return true;
    }

    /** Stages a learn behind the confirmation dialog. */
    private void learn(SkillNode node) {
        // Learns that are not currently allowed never open the dialog.
        if (!canLearn(node)) {
            return;
        }
        confirmNode = node;
        confirmReset = false;
        click();
    }

    private void click() {
        // Plays SoundEvents.f_12490_ through the client's sound manager as feedback for dialog and
        // button actions.
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1F));
    }

    // ----------------------------------------------------------------- stars

    private static float[][] makeStars() {
        // A fixed seed gives every screen the same star field.
        Random random = new Random(7331L);
        float[][] stars = new float[320][];
        for (int i = 0; i < stars.length; i++) {
            // Depth falls in 0.35..0.80, positions in -1200..1200 on each axis and brightness in
            // 40..149.
            float depth = 0.35F + random.nextFloat() * 0.45F;
            stars[i] = new float[]{
                    (random.nextFloat() - 0.5F) * 2400F,
                    (random.nextFloat() - 0.5F) * 2400F,
                    40 + random.nextInt(110),
                    depth
            };
        }
        return stars;
    }
}
