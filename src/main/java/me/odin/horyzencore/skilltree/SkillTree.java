package me.odin.horyzencore.skilltree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;

/**
 * One skill tree: titled clusters of nodes, with labels, synced to the client
 * when the screen is opened. Nodes are looked up by their id.
 */
public final class SkillTree {

    public static final int MAX_NODES = 512;
    private static final int MAX_LABELS = 32;

    /**
     * A zone title printed on the tree.
     */
    public record Label(String text, int x, int y, int color) {
    }

    public final String id;
    public final String title;
    /**
     * Spacing of the logical node grid, in pixels.
     */
    public final int unit;

    public final List<Label> labels;
    public final List<SkillNode> nodes;

    private final Map<String, SkillNode> byId = new LinkedHashMap<>();

    public SkillTree(String id, String title, int unit, List<Label> labels, List<SkillNode> nodes) {
        this.id = id;
        this.title = title;
        this.unit = unit;
        this.labels = List.copyOf(labels);
        this.nodes = List.copyOf(nodes);
        for (SkillNode n : this.nodes) {
            // Duplicate node ids keep the last node in byId while nodes still lists both.
            byId.put(n.id(), n);
        }
    }

    public SkillNode node(String id) {
        return id == null ? null : byId.get(id);
    }

    /**
     * Sum of max-rank costs — the total needed to complete the tree.
     */
    public int totalCost() {
        int total = 0;
        for (SkillNode n : nodes) {
            // Example: a node costing 2 per rank with maxRank 3 contributes 6.
            total += n.cost() * n.maxRank();
        }
        return total;
    }

    /**
     * Points invested across the given allocation (out-of-tree ids ignored).
     */
    public int spent(Map<String, Integer> ranks) {
        int total = 0;
        for (Map.Entry<String, Integer> e : ranks.entrySet()) {
            SkillNode n = byId.get(e.getKey());
            if (n != null) {
                // Ranks above maxRank count only up to maxRank, and unknown ids are skipped, so
                // stale allocations cannot inflate the total.
                total += n.cost() * Math.min(e.getValue(), n.maxRank());
            }
        }
        return total;
    }

    /**
     * 32-bit fingerprint of the tree's topology: the tree id, node ids, max ranks,
     * costs, min-spent gates, the requirement lists and start classes. Position,
     * icon, color and description are not part of it.
     */
    public int signature() {
        // The hash is order-sensitive, so reordering nodes changes the signature even with
        // identical content.
        int h = id.hashCode();
        for (SkillNode n : nodes) {
            h = 31 * h + n.id().hashCode();
            h = 31 * h + n.maxRank();
            h = 31 * h + n.cost();
            h = 31 * h + n.minSpent();
            h = 31 * h + n.requires().hashCode();
            h = 31 * h + n.requiresAny().hashCode();
            h = 31 * h + n.requiresAnyCount();
            h = 31 * h + n.startClasses().hashCode();
        }
        return h;
    }

    // ─── networking ───────────────────────────────────────────────────────

    void write(FriendlyByteBuf buf) {
        buf.m_130072_(id, 64);
        buf.m_130072_(title, 64);
        buf.m_130130_(unit);
        int nl = Math.min(labels.size(), MAX_LABELS);
        buf.m_130130_(nl);
        for (int i = 0; i < nl; i++) {
            Label l = labels.get(i);
            buf.m_130072_(l.text(), 64);
            buf.writeShort(l.x());
            buf.writeShort(l.y());
            buf.writeInt(l.color());
        }
        // The node count is written uncapped but read capped at MAX_NODES, so trees over 512 nodes
        // would desynchronise the stream.
        buf.m_130130_(nodes.size());
        for (SkillNode n : nodes) {
            n.write(buf);
        }
    }

    static SkillTree read(FriendlyByteBuf buf) {
        String id = buf.m_130136_(64);
        String title = buf.m_130136_(64);
        int unit = buf.m_130242_();
        int nl = Math.min(buf.m_130242_(), MAX_LABELS);
        List<Label> labels = new ArrayList<>(nl);
        for (int i = 0; i < nl; i++) {
            labels.add(new Label(buf.m_130136_(64), buf.readShort(), buf.readShort(), buf.readInt()));
        }
        int n = Math.min(buf.m_130242_(), MAX_NODES);
        List<SkillNode> nodes = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            nodes.add(SkillNode.read(buf));
        }
        return new SkillTree(id, title, unit, labels, nodes);
    }
}
