package me.odin.horyzencore.npc;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Checks whether a player has fulfilled a QuestRequirement
 * and consumes the resources if so.
 */
public class RequirementChecker {

    /**
     * Returns true if the player meets the requirement (enough items / kills).
     * Does NOT consume anything — safe to call just for checking/display.
     */
    public static boolean isFulfilled(ServerPlayer player, QuestRequirement req) {
        return switch (req.getType()) {
            case GIVE_ITEM   -> hasItems(player, req);
            case KILL_ENTITY -> KillTracker.hasEnoughKills(player, req.getTargetId(), req.getAmount());
        };
    }

    /**
     * Consumes the resources for this requirement.
     * Call this only AFTER confirming isFulfilled() returns true.
     */
    public static void consume(ServerPlayer player, QuestRequirement req) {
        switch (req.getType()) {
            case GIVE_ITEM   -> removeItems(player, req);
            case KILL_ENTITY -> KillTracker.resetKills(player, req.getTargetId());
        }
    }

    /**
     * Attempts to fulfill and consume in one step.
     * Returns true if successful, false if the player did not meet the requirement.
     * The caller should NOT advance the quest if this returns false.
     */
    public static boolean tryFulfill(ServerPlayer player, QuestRequirement req) {
        // Nothing is taken unless the full check passes first, so a failed attempt never consumes
        // a partial amount.
        if (!isFulfilled(player, req)) return false;
        consume(player, req);
        return true;
    }

    // ── GIVE_ITEM helpers ─────────────────────────────────────────────────────

    private static boolean hasItems(ServerPlayer player, QuestRequirement req) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(req.getTargetId());
        // An id that resolves to no usable item makes the requirement count as unmet, so a wrong
        // target id can never be satisfied.
        if (item == null || item == Items.f_41852_) return false;

        int count = 0;
        // Sums across stacks and stops once the total reaches the amount. For example, stacks of
        // 40 and 30 meet an amount of 64 at the second stack.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() == item) {
                count += stack.m_41613_();
                if (count >= req.getAmount()) return true;
            }
        }
        return false;
    }

    private static void removeItems(ServerPlayer player, QuestRequirement req) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(req.getTargetId());
        // Uses the same resolution as hasItems, so an id that could never pass the check also
        // removes nothing.
        if (item == null || item == Items.f_41852_) return;

        int remaining = req.getAmount();
        // Takes from stacks in list order until the amount is covered. For 64 from stacks of 40
        // and 30, the first stack empties and 24 come from the second.
        for (int i = 0; i < player.m_150109_().f_35974_.size() && remaining > 0; i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (stack.m_41720_() == item) {
                int toRemove = Math.min(remaining, stack.m_41613_());
                stack.m_41774_(toRemove);
                remaining -= toRemove;
            }
        }
        // Sync inventory to client
        player.f_36096_.m_38946_();
    }
}
