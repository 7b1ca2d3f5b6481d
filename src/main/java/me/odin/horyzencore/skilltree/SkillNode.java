package me.odin.horyzencore.skilltree;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * One node on a skill tree. A node may be a multi-rank investment
 * ("ranked"), it lists structural prerequisite ids and optionally a
 * "any-of" set, and it may be the per-class origin point for a starting
 * class via {@code startClasses}.
 */
public record SkillNode(
        String id,
        String name,
        String description,
        String icon,
        NodeKind kind,
        int x, int y,                // logical grid position
        int color,
        int maxRank,                 // 1 == a one-time node
        int cost,                    // points per rank
        int minSpent,                // minimum total points spent before becoming available
        List<String> requires,       // ALL must have rank>=1
        List<String> requiresAny,    // at least {@link #requiresAnyCount}
        int requiresAnyCount,
        /** lowercase class ids for which this is the origin (requirements always met) */
        List<String> startClasses,
        List<Bonus> bonuses,
        List<Special> specials

) {

    public record Bonus(ResourceLocation attribute, AttributeModifier.Operation operation, double perRank) {
    }

    public record Special(SpecialType type, double perRank) {
    }

    public SkillNode {
        // Copies make the record's lists immutable; a null list here throws rather than being
        // treated as empty.
        requires = List.copyOf(requires);
        requiresAny = List.copyOf(requiresAny);
        startClasses = List.copyOf(startClasses);
        bonuses = List.copyOf(bonuses);
        specials = List.copyOf(specials);
    }

    public boolean isStartFor(String classId) {
        return classId != null
                && !classId.isEmpty()
                && startClasses.contains(classId.toLowerCase(Locale.ROOT));
    }

    public boolean isRoot() {
        return requires.isEmpty() && requiresAny.isEmpty();
    }

    /**
     * True when this node's prerequisites are met for the given allocation and class.
     *
     * @param ranks   the player's current allocation per node
     * @param classId the player's starting class id (may be empty)
     */
    public boolean requirementsMet(Map<String, Integer> ranks, String classId) {
        // An origin for the player's class skips both the all-of and any-of checks.
        if (isStartFor(classId)) return true; // always unlocked for the active class
        for (String r : requires) {
            // Missing ids count as rank 0, so a prerequisite absent from the map is unmet.
            if (ranks.getOrDefault(r, 0) <= 0) {
                return false;
            }
        }
        if (requiresAny.isEmpty()) return true;
        int have = 0;
        for (String r : requiresAny) {
            if (ranks.getOrDefault(r, 0) > 0) have++;
        }
        // The any-of threshold is capped at the list size, so a count larger than the list means
        // "all of them"; a count of zero or less is always satisfied.
        return have >= Math.min(requiresAnyCount, requiresAny.size());
    }

    private static final int MAX_LIST = 32;

    // ─── networking ───────────────────────────────────────────────────────

    void write(FriendlyByteBuf buf) {
        // Field order here must match read exactly; any reordering or added field breaks decoding
        // on the other side.
        buf.m_130072_(id, 64);
        buf.m_130072_(name, 64);
        buf.m_130072_(description, 256);
        buf.m_130072_(icon, 128);
        buf.m_130068_(kind);
        // Coordinates travel as 16-bit shorts, so values outside -32768..32767 wrap on the
        // receiving side.
        buf.writeShort(x);
        buf.writeShort(y);
        buf.writeInt(color);
        buf.m_130130_(maxRank);
        buf.m_130130_(cost);
        buf.m_130130_(minSpent);
        writeStrings(buf, requires);
        writeStrings(buf, requiresAny);
        buf.m_130130_(requiresAnyCount);
        writeStrings(buf, startClasses);
        buf.m_130130_(bonuses.size());
        for (SkillNode.Bonus b : bonuses) {
            buf.m_130085_(b.attribute());
            buf.m_130068_(b.operation());
            buf.writeDouble(b.perRank());
        }
        buf.m_130130_(specials.size());
        for (SkillNode.Special s : specials) {
            buf.m_130068_(s.type());
            buf.writeDouble(s.perRank());
        }
    }

    static SkillNode read(FriendlyByteBuf buf) {
        String id = buf.m_130136_(64);
        String name = buf.m_130136_(64);
        String description = buf.m_130136_(256);
        String icon = buf.m_130136_(128);
        NodeKind kind = buf.m_130066_(NodeKind.class);
        int x = buf.readShort();
        int y = buf.readShort();
        int color = buf.readInt();
        int maxRank = buf.m_130242_();
        int cost = buf.m_130242_();
        int minSpent = buf.m_130242_();
        List<String> requires = readStrings(buf);
        List<String> requiresAny = readStrings(buf);
        int requiresAnyCount = buf.m_130242_();
        List<String> startClasses = readStrings(buf);
        // Counts are capped at 16 on read only, so a writer sending more than 16 bonuses leaves
        // unread bytes and desynchronises the rest of the buffer.
        int nb = Math.min(buf.m_130242_(), 16);
        List<SkillNode.Bonus> bonuses = new ArrayList<>(nb);
        for (int i = 0; i < nb; i++) {
            bonuses.add(new SkillNode.Bonus(
                    buf.m_130281_(),
                    buf.m_130066_(AttributeModifier.Operation.class),
                    buf.readDouble()));
        }
        int np = Math.min(buf.m_130242_(), 16);
        List<SkillNode.Special> specials = new ArrayList<>(np);
        for (int i = 0; i < np; i++) {
            specials.add(new SkillNode.Special(
                    buf.m_130066_(SpecialType.class),
                    buf.readDouble()));
        }
        return new SkillNode(id, name, description, icon, kind, x, y, color,
                maxRank, cost, minSpent, requires, requiresAny, requiresAnyCount,
                startClasses, bonuses, specials);
    }

    private static void writeStrings(FriendlyByteBuf buf, List<String> list) {
        // Lists longer than MAX_LIST are truncated on send, and the reader applies the same cap,
        // so both sides stay in step.
        int n = Math.min(list.size(), MAX_LIST);
        buf.m_130130_(n);
        for (int i = 0; i < n; i++) {
            buf.m_130072_(list.get(i), 64);
        }
    }

    private static List<String> readStrings(FriendlyByteBuf buf) {
        int n = Math.min(buf.m_130242_(), MAX_LIST);
        List<String> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            out.add(buf.m_130136_(64));
        }
        return out;
    }
}
