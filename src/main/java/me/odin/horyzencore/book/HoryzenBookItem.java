package me.odin.horyzencore.book;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * The Horyzen Book: opens {@link HoryzenBookScreen} on the client when used.
 */
public class HoryzenBookItem extends Item {

    /**
     * Properties are passed through unchanged; the book adds no settings of its own.
     */
    public HoryzenBookItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The stack in the used hand is returned as it is, so the book stays in that hand.
        ItemStack stack = player.m_21120_(hand);
        // Only the client opens the screen. DistExecutor keeps the client-only class from loading
        // on a dedicated server.
        if (level.f_46443_) {
            // The method reference is wrapped in a supplier, so HoryzenBookClient is resolved only
            // when the client side runs it.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> HoryzenBookClient::open);
        }
        // The book is never consumed.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
