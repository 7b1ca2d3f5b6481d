// Stand-in for Minecraft's EntitySelector: @s, @p, @a, @r, @e (arguments in [...] are not supported) or a player name / UUID.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    private final char kind; // 's', 'p', 'a', 'r', 'e', or 0 for a name/UUID
    private final String name;

    public EntitySelector(char kind, String name) { this.kind = kind; this.name = name; }

    public boolean allowsMany() { return kind == 'a' || kind == 'e'; }
    public boolean includesEntities() { return kind == 'e' || kind == 's' || kind == 0 && uuid() != null; }

    private UUID uuid() {
        try { return name == null ? null : UUID.fromString(name); } catch (IllegalArgumentException e) { return null; }
    }

    /**
     * This stub makes no permission check, while Minecraft's findEntities throws when a source
     * without permission to use selectors uses one.
     */
    public List<Entity> findEntities(CommandSourceStack source) {
        List<Entity> out = new ArrayList<>();
        List<ServerPlayer> players = source.m_81377_().m_6846_().m_11314_();
        switch (kind) {
            case 's' -> { if (source.m_81373_() != null) out.add(source.m_81373_()); }
            case 'a' -> out.addAll(players);
            case 'r' -> { if (!players.isEmpty()) out.add(players.get(source.m_81372_().f_46441_.m_188503_(players.size()))); }
            case 'p' -> {
                Vec3 at = source.m_81371_();
                players.stream().filter(p -> p.m_9236_() == source.m_81372_() && p.m_6084_())
                        .min(Comparator.comparingDouble(p -> sq(p, at))).ifPresent(out::add);
            }
            case 'e' -> { for (ServerLevel level : source.m_81377_().m_129785_()) for (Entity e : level.m_8583_()) if (e.m_6084_()) out.add(e); }
            default -> {
                UUID id = uuid();
                if (id != null) {
                    for (ServerLevel level : source.m_81377_().m_129785_()) { Entity e = level.m_8791_(id); if (e != null) { out.add(e); break; } }
                } else {
                    ServerPlayer p = source.m_81377_().m_6846_().m_11255_(name);
                    if (p != null) out.add(p);
                }
            }
        }
        return out;
    }

    private static double sq(Entity e, Vec3 at) {
        double dx = e.m_20185_() - at.f_82479_, dy = e.m_20186_() - at.f_82480_, dz = e.m_20189_() - at.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }
}
