/*
 * Keeps per-player daily and weekly quest boards in one NBT compound on the player, holding the
 * period stamps, both quest lists, the rerolls used and the two bonus flags. Gameplay hooks call
 * progress, which first runs refresh to roll any board whose day or week has changed, then
 * advances matching quests on both lists. Daily completions from the same call also count toward
 * weekly COMPLETE_DAILIES quests. The board is built from that NBT and sent to the client. Client
 * actions come back through handleAction, which checks the distance to the Questmaster again,
 * refreshes, changes the NBT and resends the board.
 */
package me.odin.horyzencore.quest;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.discovery.DiscoveryToastS2CPacket;
import me.odin.horyzencore.moblevel.MobLevelSystem;
import me.odin.horyzencore.npc.HoryzenNpcEntity;
import me.odin.horyzencore.util.PlayerData;
import me.odin.horyzencore.util.RewardBundle;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Daily and weekly quest boards. Quests of each cadence are rolled
 * deterministically from the player's UUID and the current day/week, so every
 * player gets their own board for the period.
 *
 * Rewards are claimed at the Questmaster NPC; {@code /quests} opens the board
 * anywhere, but claiming and rerolling require being near him. Finishing all
 * quests of a period pays an extra bonus, and a limited number of daily
 * rerolls replace unwanted dailies.
 */
@Mod.EventBusSubscriber(modid = "horyzencore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QuestSystem {

    /** Key of the Questmaster NPC. */
    public static final String NPC_KEY = "questmaster";

    /**
     * Name of the root compound in the player's data; DailyPeriod, WeeklyPeriod, both quest lists,
     * Rerolls, DailyBonus and WeeklyBonus all live inside it.
     */
    private static final String ROOT = "HoryzenQuests";
    /**
     * Keys of the two quest lists; each element is a compound with Id, Target, Progress and
     * Claimed, as built by create.
     */
    private static final String DAILY = "Daily";
    private static final String WEEKLY = "Weekly";

    private QuestSystem() {}

    /**
     * Each message takes the next id from the shared counter, so ids depend on registration order,
     * and client and server must register the same messages in the same order.
     */
    public static void registerPackets() {
        Horyzencore.CHANNEL.registerMessage(Horyzencore.nextPacketId(),
                QuestPackets.BoardS2C.class, QuestPackets.BoardS2C::encode, QuestPackets.BoardS2C::decode,
                QuestPackets.BoardS2C::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        Horyzencore.CHANNEL.registerMessage(Horyzencore.nextPacketId(),
                QuestPackets.ActionC2S.class, QuestPackets.ActionC2S::encode, QuestPackets.ActionC2S::decode,
                QuestPackets.ActionC2S::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Loads the config at server start; the hooks and commands below read it through
        // QuestConfig.get().
        QuestConfig.load();
    }

    // ---------------------------------------------------------------------
    // Progress hooks
    // ---------------------------------------------------------------------

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !QuestConfig.get().enabled) return;
        // refresh returns true only when a list was rolled or an unknown quest was replaced or
        // removed, so the reminder shows on the first login of a new day or week, not on every
        // login.
        if (refresh(player)) {
            player.m_213846_(Component.m_237113_("New quests are waiting at the Questmaster in the lobby.")
                    .m_130940_(ChatFormatting.GOLD));
        }
    }

    public static void onKill(ServerPlayer player, LivingEntity victim) {
        // Only Mob victims count, and HoryzenNpcEntity victims are excluded as well.
        if (!(victim instanceof Mob) || victim instanceof HoryzenNpcEntity) return;
        boolean hostile = victim instanceof Enemy;
        boolean boss = MobLevelSystem.isBoss(victim);
        // Elite is only computed for non-bosses, so an elite boss advances KILL_BOSSES but never
        // KILL_ELITES.
        boolean elite = !boss && MobLevelSystem.isElite(victim);
        int level = MobLevelSystem.getLevel(victim);

        // General and entity-specific kill quests need a hostile victim or a boss; a non-hostile
        // kill can still reach the elite and boss checks below.
        if (hostile || boss) {
            // Each template's minLevel is compared with the victim's level: a level 12 mob counts
            // for a minLevel 10 quest but not for a minLevel 15 one.
            progress(player, QuestType.KILL_MOBS, t -> level >= t.minLevel(), 1);
            progress(player, QuestType.KILL_ENTITY,
                    t -> matchesEntity(victim.m_6095_(), t.entity()), 1);
        }
        if (elite) {
            progress(player, QuestType.KILL_ELITES, t -> true, 1);
        }
        if (boss) {
            progress(player, QuestType.KILL_BOSSES, t -> true, 1);
        }
    }

    public static void onCoinsEarned(ServerPlayer player, int amount) {
        // Zero or negative amounts are dropped, so coin progress can only rise.
        if (amount <= 0) return;
        progress(player, QuestType.EARN_COINS, t -> true, amount);
    }

    public static void onBiomeDiscovered(ServerPlayer player) {
        progress(player, QuestType.DISCOVER_BIOMES, t -> true, 1);
    }

    public static void onReforge(ServerPlayer player) {
        progress(player, QuestType.REFORGE_ITEMS, t -> true, 1);
    }

    public static void onLootboxOpened(ServerPlayer player) {
        progress(player, QuestType.OPEN_LOOTBOXES, t -> true, 1);
    }

    /** Entity filter: an exact registry id, or a {@code #}-prefixed entity-type tag. */
    private static boolean matchesEntity(EntityType<?> type, String filter) {
        // A filter such as "#ns:path" is parsed after the hash is stripped; if parsing yields null
        // the match fails instead of throwing.
        if (filter.startsWith("#")) {
            ResourceLocation tag = ResourceLocation.m_135820_(filter.substring(1));
            return tag != null && type.m_204039_(TagKey.m_203882_(Registries.f_256939_, tag));
        }
        // Plain filters are compared with the full "namespace:path" string, so "minecraft:zombie"
        // matches but a bare "zombie" never does.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return id != null && id.toString().equals(filter);
    }

    private static void progress(ServerPlayer player, QuestType type,
                                 Predicate<QuestConfig.Template> filter, int amount) {
        QuestConfig config = QuestConfig.get();
        if (!config.enabled) return;

        // Refreshing first means progress never lands on a list left over from an earlier day or
        // week.
        refresh(player);
        CompoundTag root = PlayerData.compound(player, ROOT);
        // Dailies are advanced first because their count of fresh completions feeds the weekly
        // COMPLETE_DAILIES step below.
        int dailiesNow = advance(player, config, root.m_128437_(DAILY, 10), false, type, filter, amount);
        advance(player, config, root.m_128437_(WEEKLY, 10), true, type, filter, amount);
        // Weekly quests that count completed dailies advance as daily completions land.
        if (dailiesNow > 0) {
            // Only dailies finished in this call count, and weekly calls return 0, so weekly
            // completions never cascade. For example, a kill that finishes two dailies adds 2 to
            // each unfinished, unclaimed weekly COMPLETE_DAILIES quest.
            advance(player, config, root.m_128437_(WEEKLY, 10), true,
                    QuestType.COMPLETE_DAILIES, t -> true, dailiesNow);
        }
    }

    /** @return how many daily quests just crossed their target on this call; always 0 for weekly */
    private static int advance(ServerPlayer player, QuestConfig config, ListTag quests, boolean weekly,
                               QuestType type, Predicate<QuestConfig.Template> filter, int amount) {
        // Quests already at target are skipped below, so each daily is counted in at most one
        // call.
        int justCompleted = 0;
        for (int i = 0; i < quests.size(); i++) {
            CompoundTag quest = quests.m_128728_(i);
            QuestConfig.Template template = config.find(weekly, quest.m_128461_("Id"));
            // Entries whose template is gone from the config are passed over instead of failing.
            if (template == null || template.type() != type) continue;
            if (quest.m_128471_("Claimed")) continue;

            int target = quest.m_128451_("Target");
            int before = quest.m_128451_("Progress");
            // A finished but unclaimed quest also stops counting; the template filter runs only
            // after these cheaper checks.
            if (before >= target || !filter.test(template)) continue;

            // Summing as long and capping at target keeps Progress from passing target or
            // overflowing int; before 95, amount 10 and target 100 give 100, not 105.
            int after = (int) Math.min(target, (long) before + amount);
            quest.m_128405_("Progress", after);
            // The toast and sound fire once, on the call that crosses the target. Otherwise
            // progress is shown, but coin quests only show it when a multiple of 50 is crossed: 40
            // to 60 shows (0 vs 1), while 60 to 90 stays silent (1 vs 1).
            if (after >= target) {
                justCompleted++;
                DiscoveryToastS2CPacket.send(player,
                        Component.m_237113_(template.displayTitle()).m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD),
                        0, DiscoveryToastS2CPacket.Kind.QUEST, "Claim it at the Questmaster");
                player.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 0.6F, 1.6F);
            } else if (type != QuestType.EARN_COINS || after / 50 != before / 50) {
                // Coin quests only report progress every 50 coins.
                player.m_5661_(Component.m_237113_(template.displayTitle() + "  ")
                        .m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(after + "/" + target).m_130940_(ChatFormatting.YELLOW)), true);
            }
        }
        return weekly ? 0 : justCompleted;
    }

    // ---------------------------------------------------------------------
    // Rolling dailies / weeklies
    // ---------------------------------------------------------------------

    private static long dailyPeriod(QuestConfig config) {
        // The epoch day in the configured zone changes at that zone's midnight, which is the
        // moment millisUntilDailyReset counts down to.
        return LocalDate.now(config.zone).toEpochDay();
    }

    private static long weeklyPeriod(QuestConfig config) {
        LocalDate date = LocalDate.now(config.zone);
        // Packs the week-based year and week into one number: week 7 of year Y gives Y*100+7.
        // Weeks never exceed 53, so no two weeks share a value, and using the week-based year
        // keeps a week that spans two calendar years under one value.
        return date.get(IsoFields.WEEK_BASED_YEAR) * 100L + date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    /** Millis until the next daily reset (midnight in the configured zone). */
    static long millisUntilDailyReset(QuestConfig config) {
        // Reads the clock once and derives the next midnight from it; atStartOfDay follows the
        // zone's rules, so if midnight does not exist that day, the reset falls at the first valid
        // time.
        ZonedDateTime now = ZonedDateTime.now(config.zone);
        ZonedDateTime next = now.toLocalDate().plusDays(1).atStartOfDay(config.zone);
        return Duration.between(now, next).toMillis();
    }

    /** Millis until the next weekly reset (Monday midnight in the configured zone). */
    static long millisUntilWeeklyReset(QuestConfig config) {
        ZonedDateTime now = ZonedDateTime.now(config.zone);
        // next() is strictly after today, so on a Monday this counts to the following Monday,
        // giving up to seven days. Monday is also where the ISO weeks used by weeklyPeriod begin.
        LocalDate next = now.toLocalDate().with(TemporalAdjusters.next(DayOfWeek.MONDAY));
        return Duration.between(now, next.atStartOfDay(config.zone)).toMillis();
    }

    /** Reroll (or fix up) quest lists. @return true when anything changed */
    private static boolean refresh(ServerPlayer player) {
        QuestConfig config = QuestConfig.get();
        CompoundTag root = PlayerData.compound(player, ROOT);
        boolean changed = false;

        // A changed period or a missing list rolls that board again, and a new day also clears the
        // daily bonus flag and the rerolls used.
        long day = dailyPeriod(config);
        // 9 is the NBT list tag type
        if (root.m_128454_("DailyPeriod") != day || !root.m_128425_(DAILY, 9)) {
            // roll is seeded from this same day value, so rolling again on the same day with the
            // same pool rebuilds an identical list.
            root.m_128356_("DailyPeriod", day);
            root.m_128365_(DAILY, roll(player, config.daily, config.dailyCount, day, false));
            root.m_128379_("DailyBonus", false);
            root.m_128405_("Rerolls", 0);
            changed = true;
        }
        // The weekly board resets on its own schedule; Rerolls are tracked only for dailies, so
        // only the weekly bonus flag is cleared here.
        long week = weeklyPeriod(config);
        if (root.m_128454_("WeeklyPeriod") != week || !root.m_128425_(WEEKLY, 9)) {
            root.m_128356_("WeeklyPeriod", week);
            root.m_128365_(WEEKLY, roll(player, config.weekly, config.weeklyCount, week, true));
            root.m_128379_("WeeklyBonus", false);
            changed = true;
        }

        // Unknown ids are only swept on calls where neither board was just rolled. A freshly
        // rolled list already comes from the current pool, while a stale entry in the other list
        // waits for the next call.
        if (!changed) {
            // Replace any quest whose pool entry was removed by a reload.
            changed |= dropUnknown(player, config, root.m_128437_(DAILY, 10), config.daily, false);
            changed |= dropUnknown(player, config, root.m_128437_(WEEKLY, 10), config.weekly, true);
        }
        return changed;
    }

    private static boolean dropUnknown(ServerPlayer player, QuestConfig config, ListTag quests,
                                       List<QuestConfig.Template> pool, boolean weekly) {
        boolean changed = false;
        for (int i = 0; i < quests.size(); i++) {
            CompoundTag quest = quests.m_128728_(i);
            // An id the config no longer knows is replaced by a weighted pick that excludes the
            // ids already on the list.
            if (config.find(weekly, quest.m_128461_("Id")) == null) {
                QuestConfig.Template replacement =
                        pick(pool, usedIds(quests), new Random(player.m_217043_().m_188505_()));
                if (replacement != null) {
                    quests.set(i, create(replacement));
                } else {
                    // If nothing is left to pick, the entry is removed and i steps back, so the
                    // element shifted into slot i is still checked.
                    quests.remove(i);
                    i--;
                }
                changed = true;
            }
        }
        return changed;
    }

    /** Deterministic per-(player, period) roll of up to {@code count} distinct quests. */
    private static ListTag roll(ServerPlayer player, List<QuestConfig.Template> pool, int count,
                                long period, boolean weekly) {
        // Mixing both UUID halves with the period gives each player a different board per period,
        // yet the same board for every roll within it while the pool is unchanged. The weekly XOR
        // keeps equal daily and weekly period values from sharing a seed.
        long seed = player.m_20148_().getMostSignificantBits()
                ^ player.m_20148_().getLeastSignificantBits()
                ^ (period * -7_046_029_254_386_353_131L)
                ^ (weekly ? 0x5DEECE66DL : 0L);
        Random rng = new Random(seed);
        ListTag quests = new ListTag();
        Set<String> used = new HashSet<>();
        // Each picked id is excluded from later picks, so a board holds distinct quests; when the
        // remaining weight reaches zero the loop stops and the list has fewer than count entries.
        for (int i = 0; i < count; i++) {
            QuestConfig.Template picked = pick(pool, used, rng);
            if (picked == null) break;
            used.add(picked.id());
            quests.add(create(picked));
        }
        return quests;
    }

    private static QuestConfig.Template pick(List<QuestConfig.Template> pool, Set<String> exclude,
                                             Random rng) {
        // Weighted pick over templates that are not excluded. With weights A=3, B=1 and C=2, and B
        // excluded, the total is 5 and the roll is 0..4. A roll of 3 passes A (3-3=0, not below 0)
        // and lands on C (0-2=-2). With non-negative weights, a zero-weight template is never
        // chosen.
        int totalWeight = 0;
        for (QuestConfig.Template t : pool) {
            if (!exclude.contains(t.id())) totalWeight += t.weight();
        }
        // Null means there is nothing to pick: the pool is empty, everything is excluded, or no
        // positive weight remains.
        if (totalWeight <= 0) return null;
        int roll = rng.nextInt(totalWeight);
        for (QuestConfig.Template t : pool) {
            if (exclude.contains(t.id())) continue;
            roll -= t.weight();
            if (roll < 0) return t;
        }
        return null;
    }

    /**
     * Collects every id on the list, including ids no longer in the config, to serve as an
     * exclusion set.
     */
    private static Set<String> usedIds(ListTag quests) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < quests.size(); i++) ids.add(quests.m_128728_(i).m_128461_("Id"));
        return ids;
    }

    private static CompoundTag create(QuestConfig.Template template) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", template.id());
        // Target is copied into the quest, so a later config change to a template's target leaves
        // quests already on a board as they were.
        tag.m_128405_("Target", template.target());
        tag.m_128405_("Progress", 0);
        tag.m_128379_("Claimed", false);
        return tag;
    }

    // ---------------------------------------------------------------------
    // Board + interactions (Questmaster NPC flow)
    // ---------------------------------------------------------------------

    /**
     * Send the board to the client. {@code claimAllowed} tells the client
     * whether the player is at the Questmaster.
     */
    public static void openBoard(ServerPlayer player, boolean claimAllowed) {
        QuestConfig config = QuestConfig.get();
        if (!config.enabled) {
            player.m_213846_(Component.m_237113_("Quests are disabled on this server.")
                    .m_130940_(ChatFormatting.GRAY));
            return;
        }
        // Refreshing first makes the board the client sees match the current day and week.
        refresh(player);
        CompoundTag root = PlayerData.compound(player, ROOT);
        // Remaining rerolls are clamped at zero: if the limit is lowered to 1 after a player used
        // 2, the board shows 0 rather than -1.
        QuestPackets.BoardS2C packet = new QuestPackets.BoardS2C(
                claimAllowed,
                millisUntilDailyReset(config),
                millisUntilWeeklyReset(config),
                Math.max(0, config.dailyRerolls - root.m_128451_("Rerolls")),
                entries(config, root.m_128437_(DAILY, 10), false),
                entries(config, root.m_128437_(WEEKLY, 10), true),
                config.dailyBonus, root.m_128471_("DailyBonus"),
                config.weeklyBonus, root.m_128471_("WeeklyBonus"));
        Horyzencore.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    private static List<QuestPackets.Entry> entries(QuestConfig config, ListTag quests, boolean weekly) {
        List<QuestPackets.Entry> entries = new ArrayList<>();
        for (int i = 0; i < quests.size(); i++) {
            CompoundTag quest = quests.m_128728_(i);
            QuestConfig.Template template = config.find(weekly, quest.m_128461_("Id"));
            // Entries with an unknown template are left out, so the sent list can be shorter than
            // the stored one.
            if (template == null) continue;
            entries.add(new QuestPackets.Entry(template.displayTitle(), iconFor(template),
                    quest.m_128451_("Progress"), quest.m_128451_("Target"),
                    quest.m_128471_("Claimed"), template.reward()));
        }
        return entries;
    }

    /** Best-effort item id for a quest's row icon. */
    private static String iconFor(QuestConfig.Template template) {
        String filter = template.entity();
        if (template.type() == QuestType.KILL_ENTITY && !filter.isEmpty()) {
            // A tag filter gets a head or item only by a substring of its text; any other tag
            // falls through to the per-type default.
            if (filter.startsWith("#")) {
                if (filter.contains("zombie")) return "minecraft:zombie_head";
                if (filter.contains("skeleton")) return "minecraft:skeleton_skull";
                if (filter.contains("creeper")) return "minecraft:creeper_head";
                if (filter.contains("spider")) return "minecraft:spider_eye";
            } else {
                // An exact id is mapped to its entity's spawn egg; an unparsable id, an unknown
                // entity or an entity without an egg gives null and falls back to the default
                // icon.
                ResourceLocation id = ResourceLocation.m_135820_(filter);
                EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
                SpawnEggItem egg =
                        type == null ? null : ForgeSpawnEggItem.fromEntityType(type);
                ResourceLocation eggId = egg == null ? null : ForgeRegistries.ITEMS.getKey(egg);
                if (eggId != null) return eggId.toString();
            }
        }
        // The switch covers every QuestType, so a new type needs its own icon case here.
        return switch (template.type()) {
            case KILL_MOBS, KILL_ENTITY -> "minecraft:iron_sword";
            case KILL_ELITES -> "minecraft:golden_sword";
            case KILL_BOSSES -> "minecraft:wither_skeleton_skull";
            case DISCOVER_BIOMES -> "minecraft:compass";
            case REFORGE_ITEMS -> "minecraft:anvil";
            case OPEN_LOOTBOXES -> "minecraft:chest";
            case EARN_COINS -> "minecraft:gold_ingot";
            case COMPLETE_DAILIES -> "minecraft:writable_book";
        };
    }

    static void handleAction(ServerPlayer player, QuestPackets.Action action, boolean weekly, int index) {
        QuestConfig config = QuestConfig.get();
        if (!config.enabled) return;
        // Distance to the Questmaster is checked on the server for every action, whatever the
        // board's claimAllowed said; a player out of range gets a board with claiming disabled
        // instead.
        boolean claimAllowed = HoryzenNpcEntity.isNearNpc(player, NPC_KEY, config.claimRange);
        if (!claimAllowed) {
            player.m_213846_(Component.m_237113_("Visit the Questmaster in the lobby to do that.")
                    .m_130940_(ChatFormatting.RED));
            openBoard(player, false);
            return;
        }
        // Refreshing before acting means a board left open across a reset acts on the new period's
        // list.
        refresh(player);
        CompoundTag root = PlayerData.compound(player, ROOT);

        switch (action) {
            case CLAIM -> {
                ListTag quests = root.m_128437_(weekly ? WEEKLY : DAILY, 10);
                // A negative index claims every quest on the list; an index past the end is
                // ignored.
                if (index < 0) {
                    for (int i = 0; i < quests.size(); i++) claim(player, config, quests.m_128728_(i), weekly);
                } else if (index < quests.size()) {
                    claim(player, config, quests.m_128728_(index), weekly);
                }
                // The bonus check runs even when nothing was claimed in this call, so it pays once
                // every quest is claimed.
                checkBonus(player, root, quests, weekly ? config.weeklyBonus : config.dailyBonus,
                        weekly ? "WeeklyBonus" : "DailyBonus", weekly ? "weekly" : "daily");
            }
            case REROLL -> {
                // Only dailies can be rerolled; each rejected reroll breaks out and still resends
                // the board.
                if (weekly) break;
                ListTag quests = root.m_128437_(DAILY, 10);
                if (index < 0 || index >= quests.size()) break;
                if (root.m_128451_("Rerolls") >= config.dailyRerolls) break;
                CompoundTag quest = quests.m_128728_(index);
                // Claimed or finished quests cannot be rerolled, so earned progress is not traded
                // away.
                if (quest.m_128471_("Claimed") || quest.m_128451_("Progress") >= quest.m_128451_("Target")) break;
                // All current ids, including the one being replaced, are excluded, so the
                // replacement is a different quest; if none is left, no reroll is spent.
                QuestConfig.Template replacement =
                        pick(config.daily, usedIds(quests), new Random(player.m_217043_().m_188505_()));
                if (replacement == null) break;
                quests.set(index, create(replacement));
                // The counter only grows when a replacement was made, and refresh resets it on the
                // next daily roll.
                root.m_128405_("Rerolls", root.m_128451_("Rerolls") + 1);
                player.m_6330_(SoundEvents.f_11713_, SoundSource.PLAYERS, 1.0F, 1.0F);
            }
            default -> { }
        }

        // Each action that passes the distance check ends by resending the board with claiming
        // enabled.
        openBoard(player, true);
    }

    private static void claim(ServerPlayer player, QuestConfig config, CompoundTag quest, boolean weekly) {
        // A quest pays only when it is unclaimed, at target and still known to the config;
        // otherwise the call does nothing, which lets claim-all loop over every entry.
        if (quest.m_128471_("Claimed")) return;
        if (quest.m_128451_("Progress") < quest.m_128451_("Target")) return;
        QuestConfig.Template template = config.find(weekly, quest.m_128461_("Id"));
        if (template == null) return;
        quest.m_128379_("Claimed", true);
        template.reward().grant(player);
        player.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8F, 1.2F);
        player.m_213846_(Component.m_237113_("Quest complete: ").m_130940_(ChatFormatting.GREEN)
                .m_7220_(Component.m_237113_(template.displayTitle()).m_130940_(ChatFormatting.WHITE))
                .m_7220_(Component.m_237113_(" (" + template.reward().describe() + ")")
                        .m_130940_(ChatFormatting.GRAY)));
    }

    private static void checkBonus(ServerPlayer player, CompoundTag root, ListTag quests,
                                   RewardBundle bonus, String flag, String period) {
        // The flag stops a second payout in the same period, and refresh clears it when the next
        // board is rolled; an empty list or empty bonus pays nothing.
        if (root.m_128471_(flag) || quests.isEmpty() || bonus.isEmpty()) return;
        // Every quest must be claimed, not merely finished.
        for (int i = 0; i < quests.size(); i++) {
            if (!quests.m_128728_(i).m_128471_("Claimed")) return;
        }
        root.m_128379_(flag, true);
        bonus.grant(player);
        player.m_6330_(SoundEvents.f_12496_, SoundSource.PLAYERS, 0.8F, 1.0F);
        player.m_213846_(Component.m_237113_("All " + period + " quests done! Bonus: ")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(bonus.describe()).m_130940_(ChatFormatting.YELLOW)));
    }

    // ---------------------------------------------------------------------
    // Commands
    // ---------------------------------------------------------------------

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Plain /quests opens the board anywhere and tells the client whether claiming is offered;
        // handleAction checks the distance again before acting.
        event.getDispatcher().register(Commands.m_82127_("quests")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    openBoard(player, HoryzenNpcEntity.isNearNpc(
                            player, NPC_KEY, QuestConfig.get().claimRange));
                    return 1;
                })
                .then(Commands.m_82127_("reload")
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> {
                            // Reload swaps the config while players are online: quests whose ids
                            // vanished are replaced on a later refresh, and stored targets stay as
                            // they were.
                            QuestConfig.load();
                            ctx.getSource().m_288197_(
                                    () -> Component.m_237113_("Quest config reloaded."), true);
                            return 1;
                        })));
    }
}
