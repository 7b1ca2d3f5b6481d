package me.odin.horyzencore.quest;

/** Which gameplay signal a quest counts. */
public enum QuestType {
    /**
     * Order is not relied on in the shown code; quests match types by constant, not ordinal.
     */
    KILL_MOBS,       // hostile or boss kills at or above minLevel
    KILL_ENTITY,     // kills matching an entity filter
    KILL_ELITES,     // elite mob kills
    KILL_BOSSES,     // boss mob kills
    DISCOVER_BIOMES, // biome discoveries
    REFORGE_ITEMS,   // reforges
    OPEN_LOOTBOXES,  // lootbox opens
    EARN_COINS,      // coins gained
    /**
     * Never raised by gameplay directly; only fed from daily completions.
     */
    COMPLETE_DAILIES // dailies completed (counted by weekly quests)
}
