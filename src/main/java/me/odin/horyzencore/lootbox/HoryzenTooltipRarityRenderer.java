package me.odin.horyzencore.lootbox;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.odin.horyzencore.tooltip.TooltipParts;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * HoryzenTooltipRarityRenderer
 *
 * Adds an animated gradient rarity line (2000ms shimmer cycle) under the item name
 * of every item configured in a lootbox pool, followed by a spacer and, if present,
 * the boss the item's crafting is locked behind.
 *
 * Armor set entries ("set:" ids) apply their rarity to every piece of the set.
 */
@OnlyIn(Dist.CLIENT)
public class HoryzenTooltipRarityRenderer {

    /** Item id → highest rarity the item has in any lootbox pool */
    private static final Map<ResourceLocation, HoryzenWeaponLootboxes.Rarity> CACHE = new HashMap<>();
    private static boolean cacheReady = false;

    public static void invalidateCache() { cacheReady = false; CACHE.clear(); }

    private static void ensureCache() {
        if (cacheReady) return;

        for (HoryzenWeaponLootboxes.LootboxType type : HoryzenWeaponLootboxes.LootboxType.values()) {
            var cfg = HoryzenWeaponLootboxes.getPoolConfig(type);
            for (var e : HoryzenWeaponLootboxes.getAllConfiguredEntries(type)) {
                var idStr = e.itemId().toString();
                // Ids containing "set/" expand to every piece listed under the text after it; an
                // unknown set key adds nothing.
                if (idStr.contains("set/")) {
                    String setKey = idStr.substring(idStr.indexOf("set/") + 4);
                    for (String pieceId : cfg.armor_sets.getOrDefault(setKey, List.of())) {
                        // Piece ids that don't parse are skipped rather than failing the whole
                        // cache.
                        var rl = ResourceLocation.m_135820_(pieceId);
                        // When an item appears in several pools, the higher-ordinal rarity wins;
                        // equal ordinals keep the existing value.
                        if (rl != null) CACHE.merge(rl, e.rarity(), (a, b) -> a.ordinal() >= b.ordinal() ? a : b);
                    }
                } else {
                    CACHE.merge(e.itemId(), e.rarity(), (a, b) -> a.ordinal() >= b.ordinal() ? a : b);
                }
            }
        }
        // Marked ready only once filled, so a failure part way through is retried on the next call.
        cacheReady = true;
    }

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ensureCache();
        Item item = event.getItemStack().m_41720_();
        if (item == Items.f_41852_) return;

        // Only modify items that are in a roll table / rarity cache.
        // Non-lootbox items get nothing added.
        HoryzenWeaponLootboxes.Rarity rarity = CACHE.get(BuiltInRegistries.f_257033_.m_7981_(item));
        if (rarity == null) return;

        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        String bossName = HoryzenLootboxBossRecipeLocks.getTooltipBossText(player, event.getItemStack());

        List<Component> tooltip = event.getToolTip();

        // Slot 0 = item name (protected).
        // Insert gradient shimmer rarity line at slot 1 (directly under item name).
        tooltip.add(1, buildGradientLine(rarity));

        // Remove blank lines and any existing lock line after the rarity line.
        while (tooltip.size() > 2) {
            String line = tooltip.get(2).getString();
            if (line.isBlank() || line.startsWith("Crafting Locked behind:")) tooltip.remove(2);
            else break;
        }

        // Blank spacer line
        tooltip.add(2, Component.m_237113_(" "));

        // Lock line: muted label followed by the boss name
        if (bossName != null && !bossName.isBlank()) {
            tooltip.add(3, Component.m_237113_("Crafting Locked behind: ")
                    .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0x8E6E3B)).m_131155_(false))
                    .m_7220_(Component.m_237113_(bossName)
                            .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xD7AF54)).m_131155_(false))));
        }
    }

    private static Component buildGradientLine(HoryzenWeaponLootboxes.Rarity rarity) {
        String label = rarity.displayName.toUpperCase();
        int    len   = label.length();
        int[]  colA  = gradientA(rarity);
        int[]  colB  = gradientB(rarity);
        // Rarities from EPIC upward by enum order are drawn bold.
        boolean bold = rarity.ordinal() >= HoryzenWeaponLootboxes.Rarity.EPIC.ordinal();
        // Phase in [0,1) repeating every 2000 ms; e.g. at 1500 ms past a cycle boundary the shine
        // sits at 0.75 across the label.
        float  shimmer = (System.currentTimeMillis() % 2000L) / 2000.0f;

        MutableComponent line = Component.m_237119_();
        for (int i = 0; i < len; i++) {
            // Spreads letters evenly from 0 to 1; a one-letter label sits at the middle to avoid
            // dividing by zero.
            float pos = len == 1 ? 0.5f : (float) i / (len - 1);
            int rgb = shimmerColor(colA, colB, pos, shimmer);
            line.m_7220_(Component.m_237113_(String.valueOf(label.charAt(i)))
                    .m_130948_(Style.f_131099_
                            .m_131148_(TextColor.m_131266_(rgb))
                            .m_131136_(bold)
                            .m_131155_(false)));
        }
        // Tooltips draw the rarity widget in the two end colours; the gradient line is its fallback text.
        return TooltipParts.rarity(line, label, colA[0] << 16 | colA[1] << 8 | colA[2], colB[0] << 16 | colB[1] << 8 | colB[2], bold);
    }

    private static int shimmerColor(int[] colA, int[] colB, float pos, float shimmer) {
        float t = smoothstep(pos);
        int r = (int)(colA[0] + (colB[0]-colA[0])*t);
        int g = (int)(colA[1] + (colB[1]-colA[1])*t);
        int b = (int)(colA[2] + (colB[2]-colA[2])*t);
        // Distance wraps around, so the shine leaving the right end re-enters from the left; e.g.
        // pos 0.9 and shimmer 0.1 give 0.2, not 0.8.
        float dist = Math.abs(pos - shimmer); if (dist > 0.5f) dist = 1f - dist;
        // Shine fades to zero beyond 0.22 away; at distance 0.11 it is 0.5^2.2, about 0.22,
        // lifting each channel about 19% toward white.
        float shine = (float) Math.pow(Math.max(0, 1f - dist/0.22f), 2.2f);
        r = Mth.m_14045_((int)(r + (255-r)*shine*0.85f), 0, 255);
        g = Mth.m_14045_((int)(g + (255-g)*shine*0.85f), 0, 255);
        b = Mth.m_14045_((int)(b + (255-b)*shine*0.85f), 0, 255);
        // Channels are clamped to 0..255 first, so packing into 0xRRGGBB cannot spill between
        // channels.
        return (r<<16)|(g<<8)|b;
    }

    private static int[] gradientA(HoryzenWeaponLootboxes.Rarity r) {
        return switch (r) {
            case COMMON    -> new int[]{155,153,143};
            case UNCOMMON  -> new int[]{45, 200, 50};
            case RARE      -> new int[]{50, 115,252};
            case EPIC      -> new int[]{158, 35,228};
            case LEGENDARY -> new int[]{248,152,  5};
            case MYTHIC    -> new int[]{228, 35,178};
            case GODLY     -> new int[]{255,212, 20};
        };
    }

    private static int[] gradientB(HoryzenWeaponLootboxes.Rarity r) {
        return switch (r) {
            case COMMON    -> new int[]{208,203,188};
            case UNCOMMON  -> new int[]{125,255,105};
            case RARE      -> new int[]{ 88,218,255};
            case EPIC      -> new int[]{218, 82,255};
            case LEGENDARY -> new int[]{255,238, 52};
            case MYTHIC    -> new int[]{255,112,238};
            case GODLY     -> new int[]{255,255,172};
        };
    }

    /**
     * Eases the base gradient so the colour changes slowly near both ends; e.g. 0.25 maps to
     * 0.15625.
     */
    private static float smoothstep(float t) { t = Mth.m_14036_(t,0,1); return t*t*(3-2*t); }
}
