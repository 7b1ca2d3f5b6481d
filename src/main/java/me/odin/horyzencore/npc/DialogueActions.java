/*
 * Carries out server-side dialogue actions chosen by action id. Most actions give a fixed item
 * stack at most once per player, with a boolean flag in the player's persisted data recording the
 * gift; one action opens class selection instead. handle normalises the id and dispatches through
 * a switch. giveItemOnce resolves the item from the registry, builds the stack, lets
 * applyCustomNameAndLore write display NBT, then gives or drops the stack and sets the flag. Each
 * gift uses its own flag key, so the gifts are independent of one another.
 */
package me.odin.horyzencore.npc;

import java.util.List;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.util.PlayerData;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class DialogueActions {

    /**
     * Registry ids of the items handed out; the hint id resolves to plain paper, set apart only by
     * the custom name and lore it gets below.
     */
    private static final ResourceLocation QUEST_BOOK_ID = new ResourceLocation("ftbquests", "book");
    private static final ResourceLocation LOBBY_FISH_ID = new ResourceLocation("kubejs", "lobby_fish");
    private static final ResourceLocation EYE_OF_MOSS_ID = new ResourceLocation("legendary_monsters", "eye_of_moss");
    private static final ResourceLocation SANDSTONE_ID = new ResourceLocation("minecraft", "sandstone");
    private static final ResourceLocation ENDERPEARL_HINT = new ResourceLocation("minecraft", "paper");

    public static void handle(ServerPlayer player, String action) {
        if (action == null) return;

        // Trimming lets an id with stray whitespace, e.g. " give_sandstone ", still match a case;
        // null and all-blank ids do nothing.
        action = action.trim();
        if (action.isEmpty()) return;

        switch (action) {
            case "give_quest_book" ->
                    giveItemOnce(player, QUEST_BOOK_ID, "horyzencore_received_quest_book", 1, null, null);
            case "give_lobby_fish" -> {
                giveItemOnce(player, LOBBY_FISH_ID, "horyzencore_received_lobby_fish", 1, null, null);
                // Runs on every give_lobby_fish action, even when the fish flag is already set and
                // no fish is given.
                TeleportoHandler.markTalkedToValerea(player);
            }
            case "give_eye_of_moss" ->
                    giveItemOnce(player, EYE_OF_MOSS_ID, "horyzencore_received_eye_of_moss", 1, null, null);
            case "give_sandstone" ->
                    giveItemOnce(player, SANDSTONE_ID, "horyzencore_received_sandstone", 4, null, null);
            case "give_enderpearl_hint" ->
                    giveItemOnce(player, ENDERPEARL_HINT, "horyzencore_received_enderpearl_hint", 1, 
                        Component.m_237113_("§fHint"),
                        List.of(
                            Component.m_237113_("§7Not of this world, yet it obeys your hand."),
                            Component.m_237113_("§7Cast it, and hidden paths reveal themselves."),
                            Component.m_237113_("§7Seek the beings whose eyes glow with the night…")
                        ));
            case "open_class_select" -> Horyzencore.openClassChoose(player);
            // An unmatched id is echoed back to the player in chat inside brackets rather than
            // silently ignored.
            default -> player.m_213846_(Component.m_237113_("Unknown dialogue action: [" + action + "]"));
        }
    }

    private static void giveItemOnce(ServerPlayer player, ResourceLocation itemId, String flag, int amount, net.minecraft.network.chat.Component customName, java.util.List<net.minecraft.network.chat.Component> lore) {
        // An already-set flag ends the call before any lookup, so a repeated action gives nothing
        // and sends no message.
        if (PlayerData.persisted(player).m_128471_(flag)) return;

        Item item = BuiltInRegistries.f_257033_.m_7745_(itemId);
        // Both a null result and the compared Items constant count as not found; the flag stays
        // unset on this path, so the same action can still give the item if the id later resolves.
        if (item == null || item == Items.f_41852_) {
            player.m_213846_(net.minecraft.network.chat.Component.m_237113_("Item not found: " + itemId));
            return;
        }

        ItemStack stack = new ItemStack(item, amount);
        applyCustomNameAndLore(stack, customName, lore);
        // When the inventory call reports the stack was not added, the stack goes to the player's
        // drop call instead of being discarded.
        boolean added = player.m_150109_().m_36054_(stack);
        if (!added) {
            player.m_36176_(stack, false);
        }

        // The flag is set whether the stack went into the inventory or was dropped.
        PlayerData.persisted(player).m_128379_(flag, true);
        player.f_36096_.m_38946_();
    }

    private static void applyCustomNameAndLore(ItemStack stack, net.minecraft.network.chat.Component customName, java.util.List<net.minecraft.network.chat.Component> lore) {
        // A name whose text is blank counts as no name, and an empty lore list counts as no lore;
        // with neither, the stack's tag is never touched.
        boolean hasCustomName = customName != null && !customName.getString().isBlank();
        boolean hasLore = lore != null && !lore.isEmpty();

        if (!hasCustomName && !hasLore) {
            return;
        }

        // An existing compound-typed display entry is reused, so keys already in it are kept;
        // otherwise a fresh compound is built.
        net.minecraft.nbt.CompoundTag tag = stack.m_41784_();
        // 10 = compound tag type
        net.minecraft.nbt.CompoundTag display = tag.m_128425_("display", 10)
            ? tag.m_128469_("display")
            : new net.minecraft.nbt.CompoundTag();

        if (hasCustomName) {
            display.m_128359_("Name", net.minecraft.network.chat.Component.Serializer.m_130703_(customName));
        }
        if (hasLore) {
            net.minecraft.nbt.ListTag loreList = new net.minecraft.nbt.ListTag();
            for (net.minecraft.network.chat.Component line : lore) {
                // Null and blank lines are skipped; if every line is skipped, no Lore key is
                // written.
                if (line == null || line.getString().isBlank()) {
                    continue;
                }
                loreList.add(net.minecraft.nbt.StringTag.m_129297_(net.minecraft.network.chat.Component.Serializer.m_130703_(line)));
            }
            if (!loreList.isEmpty()) {
                display.m_128365_("Lore", loreList);
            }
        }

        // The display compound is written back even when only the name was set, and the tag is
        // then stored on the stack.
        tag.m_128365_("display", display);
        stack.m_41751_(tag);
    }
}
