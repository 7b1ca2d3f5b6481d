/*
 * Tracks each player's skill level, XP and node ranks in a saved compound tag. It turns those
 * ranks into attribute modifiers and a cached table of combat specials, and uses the specials in
 * damage events. Kills flow through onKill into addXp, and client unlock requests flow through
 * unlock; both end in a sync packet. apply rebuilds both the modifiers and the SPECIALS cache from
 * the stored ranks. special() reads that cache during hurt and damage events. ensureTree must run
 * before stored ranks are trusted, because a changed tree id or signature wipes them.
 */
package me.odin.horyzencore.skilltree;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.discovery.DiscoveryToastS2CPacket;
import me.odin.horyzencore.moblevel.MobLevelSystem;
import me.odin.horyzencore.npc.HoryzenNpcEntity;
import me.odin.horyzencore.progression.ProgressionItems;
import me.odin.horyzencore.stats.HoryzenStatsSystem;
import me.odin.horyzencore.util.PlayerData;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "horyzencore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SkillTreeSystem {
    /**
     * Key of the per-player compound that holds Level, Xp, Tree, Signature and Ranks.
     */
    private static final String ROOT = "HoryzenSkills";
    private static final String MODIFIER_NAME = "horyzencore_skill";
    /**
     * Fraction of maximum health below which EXECUTE and LAST_STAND count; with a maximum of 20
     * the threshold is 7.
     */
    private static final double LOW_HEALTH = 0.35;
    /**
     * Upper limit on what one hit can heal through lifesteal, whatever the damage.
     */
    private static final float MAX_LIFESTEAL_PER_HIT = 8.0f;
    /**
     * Upper limit on what one hit can reflect through thorns.
     */
    private static final float MAX_THORNS_PER_HIT = 20.0f;
    /**
     * Summed special values per player UUID, written only by apply and cleared on logout; a
     * missing entry makes every special read as zero.
     */
    private static final Map<UUID, EnumMap<SpecialType, Double>> SPECIALS = new ConcurrentHashMap<UUID, EnumMap<SpecialType, Double>>();

    private SkillTreeSystem() {
    }

    /**
     * Packet ids come from Horyzencore.nextPacketId in call order, so this has to run once, in the
     * same order on client and server.
     */
    public static void registerPackets() {
        Horyzencore.CHANNEL.registerMessage(Horyzencore.nextPacketId(), SkillPackets.StateS2C.class, SkillPackets.StateS2C::encode, SkillPackets.StateS2C::decode, SkillPackets.StateS2C::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        Horyzencore.CHANNEL.registerMessage(Horyzencore.nextPacketId(), SkillPackets.OpenS2C.class, SkillPackets.OpenS2C::encode, SkillPackets.OpenS2C::decode, SkillPackets.OpenS2C::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        Horyzencore.CHANNEL.registerMessage(Horyzencore.nextPacketId(), SkillPackets.RequestC2S.class, SkillPackets.RequestC2S::encode, SkillPackets.RequestC2S::decode, SkillPackets.RequestC2S::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // The config must be loaded before anyone logs in, since tree lookup, XP curve and point
        // totals all read it.
        SkillTreeConfig.load();
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // ensureTree returns true only when stored ranks were wiped, so players with nothing
        // invested get no message.
        if (SkillTreeSystem.ensureTree(player)) {
            player.m_213846_(Component.m_237113_("The skill tree has changed. Your skill points were refunded.").m_130940_(ChatFormatting.AQUA));
        }
        // apply runs after ensureTree so modifiers match any wiped ranks; it also fills SPECIALS,
        // which is empty after login.
        SkillTreeSystem.apply(player);
        SkillTreeSystem.sync(player, true);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Reapplies modifiers and specials to the entity this event carries.
            SkillTreeSystem.apply(player);
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Same reapply for the entity in a clone event.
            SkillTreeSystem.apply(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The next login rebuilds this entry through apply.
        SPECIALS.remove(event.getEntity().m_20148_());
    }

    private static CompoundTag data(Player player) {
        return PlayerData.compound(player, ROOT);
    }

    private static int level(CompoundTag data) {
        // A missing Level reads as 0 and is raised to 1, so new players start at level 1.
        return Math.max(1, data.m_128451_("Level"));
    }

    /**
     * Copies only positive ranks, so zero or negative entries never count as spent points or grant
     * bonuses.
     */
    private static Map<String, Integer> ranks(CompoundTag data) {
        CompoundTag tag = data.m_128469_("Ranks");
        LinkedHashMap<String, Integer> ranks = new LinkedHashMap<String, Integer>();
        for (String key : tag.m_128431_()) {
            int rank = tag.m_128451_(key);
            if (rank <= 0) continue;
            ranks.put(key, rank);
        }
        return ranks;
    }

    private static String classId(Player player) {
        String id = HoryzenStatsSystem.getStats(player).getChosenClass();
        // A null class becomes the empty id; trimming and lowercasing make " Mage" and "mage" pick
        // the same tree.
        return id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
    }

    private static SkillTree tree(Player player) {
        return SkillTreeConfig.get().treeFor(SkillTreeSystem.classId(player));
    }

    /**
     * Compares the stored tree id and signature with the current tree. Example: stored "mage" with
     * signature 5, but the config now gives 7. It stores the new id and signature, clears ranks if
     * there were any, and returns true. Level and Xp stay as they are, so the cleared points come
     * back through pointsForLevel.
     */
    private static boolean ensureTree(ServerPlayer player) {
        CompoundTag data = SkillTreeSystem.data(player);
        SkillTree tree = SkillTreeSystem.tree(player);
        int signature = tree.signature();
        boolean sameTree = tree.id.equals(data.m_128461_("Tree"));
        // The presence check matters because a missing Signature reads as 0 and could otherwise
        // match a tree whose signature is 0.
        if (sameTree && data.m_128441_("Signature") && data.m_128451_("Signature") == signature) {
            return false;
        }
        boolean hadPoints = !data.m_128469_("Ranks").m_128456_();
        data.m_128359_("Tree", tree.id);
        data.m_128405_("Signature", signature);
        if (hadPoints) {
            data.m_128365_("Ranks", new CompoundTag());
        }
        return hadPoints;
    }

    public static int level(Player player) {
        return SkillTreeSystem.level(SkillTreeSystem.data(player));
    }

    /**
     * Clamped to the type's cap. Example: two LIFESTEAL nodes of 0.15 sum to 0.30, but this
     * returns 0.25.
     */
    public static double special(Player player, SpecialType type) {
        EnumMap<SpecialType, Double> values = SPECIALS.get(player.m_20148_());
        if (values == null) {
            return 0.0;
        }
        return Math.min(type.cap, values.getOrDefault(type, 0.0));
    }

    public static void onKill(ServerPlayer player, LivingEntity victim) {
        // Only non-NPC mobs count, and of those only bosses or Enemy instances give XP.
        if (!(victim instanceof Mob) || victim instanceof HoryzenNpcEntity) {
            return;
        }
        boolean boss = MobLevelSystem.isBoss(victim);
        if (!boss && !(victim instanceof Enemy)) {
            return;
        }
        SkillTreeConfig config = SkillTreeConfig.get();
        // Example: xpPerKill 10 plus mob level 5 times xpPerMobLevel 2 gives 20. An elite
        // multiplier of 1.5 makes 30, and XP_BONUS 0.5 rounds 45 to 45. The boss multiplier takes
        // precedence, so bosses never also get the elite one.
        double xp = config.xpPerKill + MobLevelSystem.getLevel(victim) * config.xpPerMobLevel;
        if (boss) {
            xp *= config.bossMultiplier;
        } else if (MobLevelSystem.isElite(victim)) {
            xp *= config.eliteMultiplier;
        }
        SkillTreeSystem.addXp(player, Math.round(xp * (1.0 + SkillTreeSystem.special(player, SpecialType.XP_BONUS))));
        double heal = SkillTreeSystem.special(player, SpecialType.KILL_HEAL);
        if (heal > 0.0 && player.m_21223_() < player.m_21233_()) {
            // Heals a fraction of maximum health; KILL_HEAL 0.1 with a maximum of 40 heals 4.
            player.m_5634_((float)(player.m_21233_() * heal));
        }
    }

    /**
     * Leftover XP carries into the next level. Example: level 3 with Xp 80 gains 50; xpToNext(3)
     * is 100 and xpToNext(4) is 120. The total of 130 passes 100, leaving Xp 30 at level 4, and 30
     * is below 120, so the loop stops. Several level-ups in one call give one toast with the
     * combined points.
     */
    public static void addXp(ServerPlayer player, long amount) {
        if (amount <= 0L) {
            return;
        }
        SkillTreeConfig config = SkillTreeConfig.get();
        CompoundTag data = SkillTreeSystem.data(player);
        int level = SkillTreeSystem.level(data);
        // At max level nothing is stored, so Xp never builds up there.
        if (level >= config.maxLevel) {
            return;
        }
        long xp = data.m_128454_("Xp") + amount;
        int gained = 0;
        while (level < config.maxLevel && xp >= config.xpToNext(level)) {
            xp -= config.xpToNext(level);
            ++gained;
            ++level;
        }
        if (level >= config.maxLevel) {
            // Reaching the cap discards any remainder.
            xp = 0L;
        }
        data.m_128405_("Level", level);
        data.m_128356_("Xp", xp);
        if (gained > 0) {
            int points = gained * config.pointsPerLevel;
            DiscoveryToastS2CPacket.send(player, Component.m_237113_("Skill Level " + level).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD), 0, DiscoveryToastS2CPacket.Kind.LEVEL_UP, "+" + points + " skill point" + (points == 1 ? "" : "s") + " \u00b7 press L");
            player.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 0.9f, 1.0f);
        }
        // Ranks are unchanged here, so the packet leaves them out.
        SkillTreeSystem.sync(player, false);
    }

    public static void open(ServerPlayer player) {
        // Only a wipe calls for reapplying before the tree is sent.
        if (SkillTreeSystem.ensureTree(player)) {
            SkillTreeSystem.apply(player);
        }
        Horyzencore.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SkillPackets.OpenS2C(SkillTreeSystem.tree(player), SkillTreeSystem.state(player, true), SkillTreeSystem.classId(player)));
    }

    /**
     * Unlocks one rank of nodeId if the node exists and is below its max rank. Its requirements
     * for the class must be met, enough points must already be spent, and free points must cover
     * the cost. Free points are pointsForLevel(level) minus spent. Any failed check resends full
     * state so the client view snaps back to the server's.
     */
    static void unlock(ServerPlayer player, String nodeId) {
        if (SkillTreeSystem.ensureTree(player)) {
            SkillTreeSystem.apply(player);
        }
        SkillTree tree = SkillTreeSystem.tree(player);
        SkillNode node = tree.node(nodeId);
        CompoundTag data = SkillTreeSystem.data(player);
        Map<String, Integer> ranks = SkillTreeSystem.ranks(data);
        int rank = ranks.getOrDefault(nodeId, 0);
        int spent = tree.spent(ranks);
        int free = SkillTreeConfig.get().pointsForLevel(SkillTreeSystem.level(data)) - spent;
        if (node == null || rank >= node.maxRank() || !node.requirementsMet(ranks, SkillTreeSystem.classId(player)) || spent < node.minSpent() || free < node.cost()) {
            SkillTreeSystem.sync(player, true);
            return;
        }
        CompoundTag rankTag = data.m_128469_("Ranks");
        // Writing the tag back under Ranks keeps the new rank stored whether or not a Ranks tag
        // already existed.
        rankTag.m_128405_(nodeId, rank + 1);
        data.m_128365_("Ranks", rankTag);
        SkillTreeSystem.apply(player);
        // Pitch rises 0.05 per rank already held; going from rank 2 to 3 plays at 1.4.
        player.m_6330_(SoundEvents.f_11887_, SoundSource.PLAYERS, 0.7f, 1.3f + rank * 0.05f);
        SkillTreeSystem.sync(player, true);
    }

    static void resetWithTome(ServerPlayer player) {
        CompoundTag data = SkillTreeSystem.data(player);
        // Checked before taking the tome, so a tome is never used when there is nothing to refund.
        if (data.m_128469_("Ranks").m_128456_()) {
            player.m_213846_(Component.m_237113_("You have no skill points to reset.").m_130940_(ChatFormatting.GRAY));
            return;
        }
        if (!ProgressionItems.consumeOne(player, ProgressionItems.RESPEC_TOME.get())) {
            player.m_213846_(Component.m_237113_("Resetting your skill tree needs a Respec Tome.").m_130940_(ChatFormatting.RED));
            return;
        }
        // Only ranks are cleared; level and Xp stay, so every spent point becomes free again.
        data.m_128365_("Ranks", new CompoundTag());
        SkillTreeSystem.apply(player);
        player.m_6330_(SoundEvents.f_11713_, SoundSource.PLAYERS, 1.0f, 0.8f);
        player.m_213846_(Component.m_237113_("\u2726 Your skill tree was reset. All points refunded.").m_130940_(ChatFormatting.LIGHT_PURPLE));
        SkillTreeSystem.sync(player, true);
    }

    public static void onClassChanged(ServerPlayer player) {
        CompoundTag data = SkillTreeSystem.data(player);
        // Read before clearing, since the message depends on whether anything was invested.
        boolean hadPoints = !data.m_128469_("Ranks").m_128456_();
        data.m_128365_("Ranks", new CompoundTag());
        // ensureTree here records the new class's tree id and signature.
        if (SkillTreeSystem.ensureTree(player) || hadPoints) {
            player.m_213846_(Component.m_237113_("Your skill points were refunded for your new class.").m_130940_(ChatFormatting.AQUA));
        }
        SkillTreeSystem.apply(player);
        SkillTreeSystem.sync(player, true);
    }

    private static SkillPackets.State state(ServerPlayer player, boolean withRanks) {
        SkillTreeConfig config = SkillTreeConfig.get();
        CompoundTag data = SkillTreeSystem.data(player);
        int level = SkillTreeSystem.level(data);
        Map<String, Integer> ranks = SkillTreeSystem.ranks(data);
        // Free points left; with withRanks false the rank map is sent as null.
        int points = config.pointsForLevel(level) - SkillTreeSystem.tree(player).spent(ranks);
        return new SkillPackets.State(level, config.maxLevel, data.m_128454_("Xp"), config.xpToNext(level), points, withRanks ? ranks : null);
    }

    public static void sync(ServerPlayer player, boolean withRanks) {
        Horyzencore.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SkillPackets.StateS2C(SkillTreeSystem.state(player, withRanks)));
    }

    /**
     * Rebuilds everything derived from ranks. Bonuses are summed per attribute and operation pair,
     * and each rank is clamped to the node's current maxRank. Example: two nodes adding 0.05 per
     * rank to the same attribute and operation, at ranks 2 and 3, give one modifier of 0.25. Ranks
     * whose node is no longer in the tree are ignored.
     */
    public static void apply(ServerPlayer player) {
        SkillTreeConfig config = SkillTreeConfig.get();
        SkillTree tree = SkillTreeSystem.tree(player);
        Map<String, Integer> ranks = SkillTreeSystem.ranks(SkillTreeSystem.data(player));
        HashMap<Key, Double> wanted = new HashMap<Key, Double>();
        EnumMap<SpecialType, Double> specials = new EnumMap<SpecialType, Double>(SpecialType.class);
        for (Map.Entry<String, Integer> entry : ranks.entrySet()) {
            SkillNode node = tree.node(entry.getKey());
            if (node == null) continue;
            int rank = Math.min(entry.getValue(), node.maxRank());
            for (SkillNode.Bonus bonus : node.bonuses()) {
                wanted.merge(new Key(bonus.attribute(), bonus.operation()), bonus.perRank() * rank, Double::sum);
            }
            for (SkillNode.Special special : node.specials()) {
                specials.merge(special.type(), special.perRank() * rank, Double::sum);
            }
        }
        // Every modifier any tree can grant, so modifiers no longer wanted are removed too
        Set<Key> known = new LinkedHashSet<Key>();
        for (SkillTree any : config.trees.values()) {
            for (SkillNode node : any.nodes) {
                for (SkillNode.Bonus bonus : node.bonuses()) {
                    known.add(new Key(bonus.attribute(), bonus.operation()));
                }
            }
        }
        // Attribute ids the registry does not know are skipped.
        for (Key key : known) {
            Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(key.attribute());
            if (attribute == null) continue;
            SkillTreeSystem.syncModifier(player, attribute, key, wanted.getOrDefault(key, 0.0));
        }
        // An empty result drops the cache entry, so special() returns zero instead of reading an
        // empty map.
        if (specials.isEmpty()) {
            SPECIALS.remove(player.m_20148_());
        } else {
            SPECIALS.put(player.m_20148_(), specials);
        }
        // Lowering the maximum can leave current health above it, so it is clamped down.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    /**
     * One modifier per key, with a UUID from Key.uuid. A near-zero amount removes it, and an
     * unchanged amount leaves it alone. Otherwise it is removed and re-added, because a modifier's
     * amount cannot be changed in place.
     */
    private static void syncModifier(Player player, Attribute attribute, Key key, double amount) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        UUID id = key.uuid();
        AttributeModifier existing = instance.m_22111_(id);
        if (Math.abs(amount) < 1.0E-9) {
            if (existing != null) {
                instance.m_22120_(id);
            }
            return;
        }
        if (existing != null && Math.abs(existing.m_22218_() - amount) < 1.0E-9) {
            return;
        }
        if (existing != null) {
            instance.m_22120_(id);
        }
        AttributeModifier modifier = new AttributeModifier(id, MODIFIER_NAME, amount, key.operation());
        if (attribute == Attributes.f_22276_) {
            instance.m_22125_(modifier);
        } else {
            instance.m_22118_(modifier);
        }
    }

    /**
     * Low priority lets normal-priority listeners adjust the amount first. Offensive bonuses add
     * together before multiplying: a victim at 5 of 20 health that is elite, with EXECUTE 0.3 and
     * GIANT_SLAYER 0.2, takes 1.5 times the damage. When the victim is a player, reduction is
     * applied after that, and thorns use the reduced amount.
     */
    @SubscribeEvent(priority=EventPriority.LOW)
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        DamageSource source = event.getSource();
        if (victim instanceof HoryzenNpcEntity) {
            return;
        }
        ServerPlayer attacker = source.m_7639_() instanceof ServerPlayer causing ? causing : null;
        if (attacker != null && attacker != victim && !source.m_276093_(DamageTypes.f_268440_)) {
            double bonus = 0.0;
            float health = victim.m_21223_();
            float max = victim.m_21233_();
            if (health < max * LOW_HEALTH) {
                bonus += SkillTreeSystem.special(attacker, SpecialType.EXECUTE);
            }
            // A 0.01 tolerance so float rounding still counts as full health.
            if (health >= max - 0.01f) {
                bonus += SkillTreeSystem.special(attacker, SpecialType.FIRST_STRIKE);
            }
            if (MobLevelSystem.isBoss(victim) || MobLevelSystem.isElite(victim)) {
                bonus += SkillTreeSystem.special(attacker, SpecialType.GIANT_SLAYER);
            }
            if (attacker.m_21223_() < attacker.m_21233_() * LOW_HEALTH) {
                bonus += SkillTreeSystem.special(attacker, SpecialType.LAST_STAND);
            }
            if (bonus > 0.0) {
                event.setAmount((float)(event.getAmount() * (1.0 + bonus)));
            }
        }
        if (victim instanceof ServerPlayer player && !source.m_269533_(DamageTypeTags.f_268738_)) {
            double reduction = SkillTreeSystem.special(player, SpecialType.DAMAGE_REDUCTION);
            if (reduction > 0.0) {
                event.setAmount((float)(event.getAmount() * (1.0 - reduction)));
            }
            double thorns = SkillTreeSystem.special(player, SpecialType.THORNS);
            if (thorns > 0.0 && !source.m_276093_(DamageTypes.f_268440_) && source.m_7640_() instanceof LivingEntity thornsAttacker) {
                // Reflects only when the direct and causing entity are the same, the attacker is
                // not the victim, and the attacker is alive. Example: 10 damage with thorns 0.5
                // reflects 5; the result is capped at MAX_THORNS_PER_HIT.
                if (!(source.m_7640_() != source.m_7639_() || thornsAttacker == player || !thornsAttacker.m_6084_())) {
                    float reflected = (float)Math.min(MAX_THORNS_PER_HIT, event.getAmount() * thorns);
                    if (reflected > 0.0f) {
                        thornsAttacker.m_6469_(player.m_269291_().m_269374_(player), reflected);
                    }
                }
            }
        }
    }

    /**
     * Lowest priority, so lifesteal uses the amount left after all other listeners. Example: 12
     * damage times 0.25 heals 3, capped at MAX_LIFESTEAL_PER_HIT, and nothing is healed at full
     * health.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker) || event.getSource().m_276093_(DamageTypes.f_268440_) || event.getEntity() == attacker || event.getEntity() instanceof HoryzenNpcEntity) {
            return;
        }
        double lifesteal = SkillTreeSystem.special(attacker, SpecialType.LIFESTEAL);
        if (lifesteal <= 0.0 || attacker.m_21223_() >= attacker.m_21233_()) {
            return;
        }
        float heal = (float)Math.min(MAX_LIFESTEAL_PER_HIT, event.getAmount() * lifesteal);
        if (heal > 0.0f) {
            attacker.m_5634_(heal);
        }
    }

    /**
     * /skills opens the tree for the sender. The addxp and reload subcommands are guarded by a
     * requires check at level 2, and addxp only takes amounts of at least 1.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("skills").executes(ctx -> {
            SkillTreeSystem.open(ctx.getSource().m_81375_());
            return 1;
        }).then(Commands.m_82127_("addxp").requires(source -> source.m_6761_(2)).then(Commands.m_82129_("player", EntityArgument.m_91466_()).then(Commands.m_82129_("amount", IntegerArgumentType.integer(1)).executes(ctx -> {
            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
            SkillTreeSystem.addXp(target, IntegerArgumentType.getInteger(ctx, "amount"));
            ctx.getSource().m_288197_(() -> Component.m_237113_("Added skill XP to " + target.m_7755_().getString()), true);
            return 1;
        })))).then(Commands.m_82127_("reload").requires(source -> source.m_6761_(2)).executes(ctx -> {
            // After reloading, every online player's tree is checked, reapplied and resynced;
            // refunds made here send no chat message.
            SkillTreeConfig.load();
            for (ServerPlayer player : ctx.getSource().m_81377_().m_6846_().m_11314_()) {
                SkillTreeSystem.ensureTree(player);
                SkillTreeSystem.apply(player);
                SkillTreeSystem.sync(player, true);
            }
            ctx.getSource().m_288197_(() -> Component.m_237113_("Skill trees reloaded."), true);
            return 1;
        })));
    }

    /**
     * Identifies one stacked modifier per attribute and operation pair across all nodes and trees.
     */
    private record Key(ResourceLocation attribute, AttributeModifier.Operation operation) {
        /**
         * A name-based UUID, so the same pair gives the same id on every call and after restarts,
         * which lets syncModifier find its own modifier again.
         */
        UUID uuid() {
            return UUID.nameUUIDFromBytes(("horyzencore:skill:" + String.valueOf(this.attribute) + ":" + this.operation.name()).getBytes(StandardCharsets.UTF_8));
        }
    }
}
