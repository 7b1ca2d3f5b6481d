/*
 * Registers the mod's progression items on one Forge deferred register, puts three of them in a
 * creative tab, and provides the helper that takes a single item away from a player. The tome and
 * token item classes do not remove themselves when right-clicked: they only open their server-side
 * flows. Spending happens later, when a flow is confirmed, for example ClassResetSystem.applyReset
 * calling consumeOne for the token. The RegistryObject fields only return an item through get()
 * once ITEMS has been attached to the mod bus by register and registration has run.
 */
package me.odin.horyzencore.progression;

import java.util.List;

import me.odin.horyzencore.book.HoryzenBookItem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * Progression items:
 * <ul>
 *   <li>{@link RespecTomeItem}   – {@code horyzencore:respec_tome}</li>
 *   <li>{@link ClassResetTokenItem} – {@code horyzencore:class_reset_token}</li>
 *   <li>{@link HoryzenBookItem} – {@code horyzencore:horyzen_book}</li>
 *   <li>plain reforge stones – {@code horyzencore:reforge_stone}, {@code whetstone}, {@code fire_stone}…</li>
 * </ul>
 */
public final class ProgressionItems {

    /**
     * Collects suppliers under the horyzencore namespace; no item is constructed until register
     * attaches this register to the mod event bus.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "horyzencore");

    public static final RegistryObject<Item> RESPEC_TOME =
            ITEMS.register("respec_tome",
                    () -> new RespecTomeItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC)));

    /**
     * ClassResetSystem.applyReset passes this item to consumeOne, so changing the registry entry
     * changes which item a class reset charges.
     */
    public static final RegistryObject<Item> CLASS_RESET_TOKEN =
            ITEMS.register("class_reset_token",
                    () -> new ClassResetTokenItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> HORYZEN_BOOK =
            ITEMS.register("horyzen_book",
                    () -> new HoryzenBookItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    // Plain reforge stones, named by the reforge config, rewards, loot and drops.
    static {
        // The static block runs at class load after the three fields above, so these ids join the
        // same register; each stone is a plain Item with default properties and no behaviour of
        // its own.
        for (String stone : new String[] {"reforge_stone", "greater_reforge_stone", "masterwork_reforge_stone",
                "whetstone", "fire_stone", "ice_stone", "venom_stone", "storm_stone"}) {
            ITEMS.register(stone, () -> new Item(new Item.Properties()));
        }
    }

    private ProgressionItems() {}

    /**
     * Must receive the mod event bus, because both the deferred registry and the creative-tab
     * contents event are fired there.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        // The items are also listed in a creative tab.
        modBus.addListener(ProgressionItems::addCreativeTabItems);
    }

    /**
     * Only the one tab key matched here receives items, and only the tome, token and book; no
     * reforge stone is added to any tab by this method.
     */
    private static void addCreativeTabItems(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.m_246326_(RESPEC_TOME.get());
            event.m_246326_(CLASS_RESET_TOKEN.get());
            event.m_246326_(HORYZEN_BOOK.get());
        }
    }

    /**
     * Consumes exactly one of {@code item} from {@code player} — held item
     * first, then any matching inventory slot. Creative players are never
     * charged. Returns {@code true} if the item was consumed (or the player is
     * in creative mode), {@code false} if the player doesn't have one.
     */
    public static boolean consumeOne(ServerPlayer player, Item item) {
        if (player.m_150110_().f_35937_) return true;
        // Hands are checked in enum order, main hand before off hand, and the held stack is
        // reduced in place.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.m_21120_(hand);
            if (held.m_150930_(item)) {
                held.m_41774_(1);
                return true;
            }
        }
        // Fallback walks slot indices from 0 upward and reduces only the first matching stack, so
        // duplicates elsewhere are left alone.
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_150930_(item)) {
                s.m_41774_(1);
                inv.m_6596_();
                return true;
            }
        }
        // Reached only when neither hand nor any slot holds the item; applyReset treats this as a
        // missing token and stops before changing any stat.
        return false;
    }

    /** Starts the respec flow when used. */
    public static final class RespecTomeItem extends Item {
        public RespecTomeItem(Properties props) { super(props); }

        @Override public boolean m_5812_(ItemStack stack) { return true; }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            // The flow opens only on the server with a ServerPlayer; on the client nothing
            // happens. The stack comes back unmodified on both sides, so using the tome never
            // spends it here.
            ItemStack stack = player.m_21120_(hand);
            if (!level.f_46443_ && player instanceof ServerPlayer sp) {
                RespecSystem.openFor(sp);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
            // These lines describe rules enforced elsewhere: RespecScreen keeps the point total
            // fixed and will not lower a stat below its base.
            tooltip.add(Component.m_237113_("\u2726 Redistribute your attribute points")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
            tooltip.add(Component.m_237113_("Your level and total points stay the same,").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_("stats can't drop below your class base.").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_("Right-click to open \u00b7 consumed on confirm")
                    .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
    }

    /** Opens the class selection GUI in reset mode when used. */
    public static final class ClassResetTokenItem extends Item {
        public ClassResetTokenItem(Properties props) { super(props); }

        @Override public boolean m_5812_(ItemStack stack) { return true; }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            if (!level.f_46443_ && player instanceof ServerPlayer sp) {
                // openFor refuses players without a class and otherwise starts a ten-minute
                // session, so the token is only removed if a different class is confirmed inside
                // that window.
                ClassResetSystem.openFor(sp);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.m_237113_("\u2726 Choose a different class").m_130940_(ChatFormatting.GOLD));
            // Matches ClassResetSystem.transfer, which adds each stat's excess over the old class
            // base to the new base and caps it at 99.
            tooltip.add(Component.m_237113_("Points you invested move to the new class,").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_("you get its dodge skill (no starter gear).").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_("Right-click to open \u00b7 consumed on confirm")
                    .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
    }
}
