/*
 * Lists the skill specials, each with a display label, a description suffix and a cap.
 * SkillTreeSystem.special clamps a player's summed value for a type to that cap.
 */
package me.odin.horyzencore.skilltree;

public enum SpecialType {
    LIFESTEAL("Lifesteal", "of damage dealt healed", 0.25),
    EXECUTE("Execute", "damage to enemies below 35% health", 1.0),
    COIN_BONUS("Bounty", "coins from kills", 2.0),
    XP_BONUS("Insight", "skill XP from kills", 2.0),
    DAMAGE_REDUCTION("Fortitude", "less damage taken", 0.35),
    THORNS("Thorns", "of melee damage reflected", 1.0),
    KILL_HEAL("Reaping", "max health healed on kill", 0.2),
    FIRST_STRIKE("Ambush", "damage to enemies at full health", 1.0),
    GIANT_SLAYER("Giant Slayer", "damage to elites and bosses", 0.5),
    LAST_STAND("Last Stand", "damage while below 35% health", 1.0);

    public final String label;
    public final String suffix;
    /**
     * Upper bound on the summed value; DAMAGE_REDUCTION's 0.35 means at most 35% less damage
     * taken.
     */
    public final double cap;

    private SpecialType(String label, String suffix, double cap) {
        this.label = label;
        this.suffix = suffix;
        this.cap = cap;
    }
}
