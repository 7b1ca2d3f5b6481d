package me.odin.horyzencore.util;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Human-readable, colour-agnostic attribute formatting, so any tooltip that
 * lists modifiers reads the same: {@code "+160 Max Health"} or {@code "+5% Critical Chance"}.
 */
public final class AttributeText {
    private AttributeText() {
    }

    /** {@code value} + the attribute's translated name, e.g. {@code "+160 Max Health"}. */
    public static MutableComponent describe(ResourceLocation id, double amount, AttributeModifier.Operation op) {
        Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(id);
        // Registered attributes use their lang key; unknown ones fall back to
        // the raw registry path.
        MutableComponent name = attr == null
                ? Component.m_237113_(id.m_135815_())
                : Component.m_237115_(attr.m_22087_());
        return Component.m_237113_(value(attr, id, amount, op) + " ").m_7220_(name);
    }

    /**
     * Formats only the number part with its sign; zero counts as positive and gets "+", negatives
     * carry their own "-" from the number.
     */
    public static String value(Attribute attr, ResourceLocation id, double amount, AttributeModifier.Operation op) {
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        String sign = amount >= 0 ? "+" : "";
        if (op != AttributeModifier.Operation.ADDITION) {
            // Scaling modifiers (MULTIPLY_*) behave as percentages.
            return sign + number(amount * 100.0) + "%";
        }
        // Movement speed is checked before the keyword list so ADDITION speed modifiers always use
        // the 1000 factor.
        if (attr == Attributes.f_22279_) {
            // A flat 0.1 movement speed is shown as 100%.
            return sign + number(amount * 1000.0) + "%";
        }
        // Matched by substring of the lowercased registry path, so any attribute whose path
        // contains one of these words is scaled by 100, e.g. 0.05 becomes "+5%".
        boolean percentish = path.contains("spell_power") || path.contains("chance") || path.contains("crit")
                || path.contains("life_steal") || path.contains("cooldown") || path.contains("knockback_resistance")
                || path.contains("mana_regen") || path.contains("cast_time") || path.contains("spell_resist")
                || path.contains("summon_damage") || path.contains("arrow_") || path.contains("draw_speed")
                || path.contains("healing_received") || path.contains("shred") || path.contains("experience_gained")
                || path.contains("overheal") || path.contains("current_hp");
        if (percentish) {
            return sign + number(amount * 100.0) + "%";
        }
        // Flat values keep their real decimals.
        return sign + number(amount);
    }

    /** Drops a needless {@code .0} on whole values but keeps real fractions ({@code 2.65}). */
    public static String number(double v) {
        // Whole values within 1e-9 print as integers, so 3.0000000001 becomes "3" rather than
        // "3.00".
        if (Math.abs(v - Math.rint(v)) < 1.0e-9) {
            return Long.toString(Math.round(v));
        }
        String s = String.format(Locale.ROOT, "%.2f", v);
        // Trailing zeros are trimmed after rounding to two places, e.g. 2.50 becomes "2.5" and
        // 2.65 stays "2.65".
        while (s.endsWith("0")) {
            s = s.substring(0, s.length() - 1);
        }
        if (s.endsWith(".")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
