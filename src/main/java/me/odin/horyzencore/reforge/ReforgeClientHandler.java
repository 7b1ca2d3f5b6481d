/*
 * Decorates tooltips of reforged gear on the client and adds a Smithing button to the vanilla
 * anvil screen. The tooltip handler classifies the stack through HoryzenReforge and leaves plain
 * gear alone. For reforged gear it rewrites the first line as an affinity prefix, the original
 * name and an upgrade suffix, then inserts extra lines just below it. Weapons also get a stat
 * scaling line, a live stat bonus when a player is present, and element or status lines. The
 * screen handler only sends a request packet, and the server decides which menu opens.
 */
package me.odin.horyzencore.reforge;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.tooltip.TooltipParts;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side reforge tooltips + the "Smithing" tab button on the vanilla anvil.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "horyzencore", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ReforgeClientHandler {

    /**
     * Labels for the scaling badges, matched by position to the array from Affinity.baseScaling,
     * so it must have at least as many entries as that array.
     */
    private static final String[] STAT_LABELS = {"Str", "Dex", "Int", "Mnd"};

    private ReforgeClientHandler() {}

    /* Tooltips                                                                           */

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Stacks without tag data carry no reforge state, so they are skipped before
        // classification.
        if (stack.m_41783_() == null) {
            return;
        }
        // A null type means the item is not gear this system handles.
        HoryzenReforge.GearType type = HoryzenReforge.classify(stack);
        if (type == null) {
            return;
        }
        List<Component> tooltip = event.getToolTip();
        // The name line at index 0 is rewritten below, so an empty tooltip has nothing to build
        // on.
        if (tooltip.isEmpty()) {
            return;
        }

        int upgrade = HoryzenReforge.getUpgrade(stack);
        // Only weapons carry an affinity; every other gear type is treated as STANDARD.
        Affinity affinity = type == HoryzenReforge.GearType.WEAPON
            ? HoryzenReforge.getAffinity(stack) : Affinity.STANDARD;
        boolean legacy = HoryzenReforge.hasLegacyReforge(stack);
        if (upgrade <= 0 && affinity == Affinity.STANDARD && !legacy) {
            return; // a plain piece of gear — don't touch its tooltip
        }

        // Rename line: "[Affinity] Name +3".
        MutableComponent name = Component.m_237119_();
        if (affinity != Affinity.STANDARD) {
            name.m_7220_(Component.m_237113_(affinity.displayName + " ").m_130940_(affinity.color));
        }
        // The existing name component is appended rather than rebuilt, so it keeps its own
        // styling.
        name.m_7220_(tooltip.get(0));
        if (upgrade > 0) {
            name.m_7220_(Component.m_237113_(" +" + upgrade).m_130940_(ChatFormatting.GOLD));
        }
        tooltip.set(0, name);

        // Each added line goes at insertAt, which then advances, so the new lines sit right under
        // the name in the order they are added.
        int insertAt = 1;
        if (upgrade > 0) {
            // Pips read against the config ceiling, or the upgrade itself if that is higher.
            int max = Math.max(upgrade, ReforgeConfig.get().maxLevel());
            // For example, upgrade 3 with a config maximum of 10 shows 3 of 10 pips labelled "+3 /
            // 10", while upgrade 12 shows 12 of 12.
            tooltip.add(insertAt++, TooltipParts.pips("Upgrade", upgrade, max,
                0xE8B84A, "+" + upgrade + " / " + max));
        }

        if (type == HoryzenReforge.GearType.WEAPON) {
            tooltip.add(insertAt++, scalingLine(affinity, upgrade));
            // The live bonus needs a player to read stats from.
            Player player = event.getEntity();
            if (player != null) {
                double bonus = HoryzenReforge.scalingBonus(player, stack);
                // Bonuses below 0.05 would print as "0.0", so the line is left out.
                if (bonus >= 0.05) {
                    tooltip.add(insertAt++, Component.m_237113_("  +" + format(bonus) + " attack from stats")
                        .m_130940_(ChatFormatting.DARK_GREEN));
                }
            }
            // Elemental affinities get an icon line with their summary; non-elemental affinities
            // that have a status get a buildup line instead.
            if (affinity.element != null) {
                tooltip.add(insertAt++, Component.m_237113_(affinity.element.icon + " ").m_130940_(affinity.color)
                    .m_7220_(Component.m_237113_(affinity.displayName)
                        .m_130944_(affinity.color, ChatFormatting.BOLD))
                    .m_7220_(Component.m_237113_(" · " + affinity.summary()).m_130940_(ChatFormatting.GRAY)));
            } else if (affinity.status != Affinity.Status.NONE) {
                tooltip.add(insertAt++, Component.m_237113_("✦ ").m_130940_(affinity.color)
                    .m_7220_(Component.m_237113_(affinity.status.buildupName)
                        .m_130944_(affinity.color, ChatFormatting.BOLD))
                    .m_7220_(Component.m_237113_(" · " + Math.round(HoryzenReforge.buildupPerHit(stack)) + " buildup per hit")
                        .m_130940_(ChatFormatting.GRAY)));
            }
            // When an affinity has both an element and a status, the header above shows the
            // summary, so the buildup amount goes on a separate, dimmer line.
            if (affinity.status != Affinity.Status.NONE && affinity.element != null) {
                tooltip.add(insertAt++, Component.m_237113_("  "
                    + Math.round(HoryzenReforge.buildupPerHit(stack)) + " "
                    + affinity.status.buildupName.toLowerCase(java.util.Locale.ROOT) + " buildup per hit")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            }
        }

        if (legacy) {
            // This line is added last, so insertAt is not advanced.
            tooltip.add(insertAt, Component.m_237113_("⚒ Keeps bonuses from the old reforge")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
    }

    /** Scaling line with each stat graded at this piece's current upgrade level; ungraded stats are left out. */
    private static Component scalingLine(Affinity affinity, int upgrade) {
        // Each base entry is a stat's scaling before upgrades. Coefficient adjusts it for the
        // upgrade level and letter turns it into a grade, where "-" means no grade.
        double[] base = affinity.baseScaling();
        List<TooltipParts.Badge> badges = new ArrayList<>();
        for (int i = 0; i < base.length; i++) {
            String letter = Affinity.letter(HoryzenReforge.coefficient(base[i], upgrade));
            if (!"-".equals(letter)) {
                badges.add(new TooltipParts.Badge(STAT_LABELS[i], letter, Affinity.letterColor(letter)));
            }
        }
        return TooltipParts.scaling("Scaling", badges);
    }

    private static String format(double value) {
        // Values of 10 and above are rounded to whole numbers, and smaller ones keep one decimal:
        // 12.6 gives "13" and 3.14 gives "3.1". Locale.ROOT keeps the decimal separator a dot.
        return value >= 10 ? Long.toString(Math.round(value)) : String.format(Locale.ROOT, "%.1f", value);
    }

    /* "Smithing" tab on the anvil                                                         */

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Only the vanilla anvil screen gets the tab, and the button is added again on every
        // post-init of that screen.
        if (!(event.getScreen() instanceof AnvilScreen anvil)) {
            return;
        }
        // The button is 66 wide and 16 high, flush with the right edge of the anvil panel and 17
        // pixels above its top, so it rests just over the panel.
        int x = anvil.getGuiLeft() + anvil.getXSize() - 66;
        int y = anvil.getGuiTop() - 17;
        // Pressing the button sends a request with reforge set to true; the server works out which
        // anvil it is and opens the reforge menu.
        Button tab = Button.m_253074_(Component.m_237113_("⚒ Smithing").m_130940_(ChatFormatting.GOLD), button ->
                Horyzencore.CHANNEL.sendToServer(new SwitchAnvilTabC2SPacket(true)))
            .m_252987_(x, y, 66, 16)
            .m_253136_();
        event.addListener(tab);
    }
}
