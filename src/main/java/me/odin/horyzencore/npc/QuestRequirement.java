package me.odin.horyzencore.npc;

import net.minecraft.resources.ResourceLocation;

/**
 * Describes what a player must do before a dialogue node can advance.
 *
 * <p>GIVE_ITEM:   count how many of targetId the player has in their inventory.
 *                 The full amount is consumed when advancing.
 *
 * <p>KILL_ENTITY: count how many times the player has killed targetId,
 *                 tracked by KillTracker. Consumed (resets count) on advance.
 */
public class QuestRequirement {

    /**
     * A new type needs a case in both of RequirementChecker's switches. The switch expression in
     * isFulfilled will not compile without one, but the switch in consume would quietly do
     * nothing.
     */
    public enum Type {
        GIVE_ITEM,
        KILL_ENTITY
    }

    private final Type          type;
    private final ResourceLocation targetId;  // item or entity registry id
    /**
     * For GIVE_ITEM this is the total across all matching stacks; for KILL_ENTITY it is the kill
     * count.
     */
    private final int           amount;
    private final String        rejectMessage;
    private final String        confirmMessage;

    public QuestRequirement(Type type, ResourceLocation targetId, int amount,
                            String rejectMessage, String confirmMessage) {
        this.type           = type;
        this.targetId       = targetId;
        this.amount         = amount;
        this.rejectMessage  = rejectMessage;
        this.confirmMessage = confirmMessage;
    }

    // ── Static factories ──────────────────────────────────────────────────────

    public static QuestRequirement giveItem(String namespace, String path, int amount,
                                            String rejectMessage, String confirmMessage) {
        // The id is built from both parts, e.g. ("minecraft", "diamond") targets
        // minecraft:diamond.
        return new QuestRequirement(Type.GIVE_ITEM,
                new ResourceLocation(namespace, path), amount, rejectMessage, confirmMessage);
    }

    /**
     * Overload that fills in a default prompt, shown once the player has enough of the item.
     */
    public static QuestRequirement giveItem(String namespace, String path, int amount,
                                            String rejectMessage) {
        return giveItem(namespace, path, amount, rejectMessage,
                "Do you want to hand over the item?");
    }

    public static QuestRequirement killEntity(String namespace, String path, int amount,
                                              String rejectMessage, String confirmMessage) {
        return new QuestRequirement(Type.KILL_ENTITY,
                new ResourceLocation(namespace, path), amount, rejectMessage, confirmMessage);
    }

    /**
     * Overload that fills in a default prompt, shown once the kill count is reached.
     */
    public static QuestRequirement killEntity(String namespace, String path, int amount,
                                              String rejectMessage) {
        return killEntity(namespace, path, amount, rejectMessage,
                "You've completed the task. Ready to continue?");
    }

    // ── Getters ───────────────────────────────────────────────────────────────

    public Type             getType()           { return type; }
    public ResourceLocation getTargetId()       { return targetId; }
    public int              getAmount()         { return amount; }
    public String           getRejectMessage()  { return rejectMessage; }
    public String           getConfirmMessage() { return confirmMessage; }
}
