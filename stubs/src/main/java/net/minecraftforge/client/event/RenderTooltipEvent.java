// Stand-in for Forge's RenderTooltipEvent: GatherComponents lets mods edit an item tooltip's lines before it is drawn (GuiGraphics.renderTooltip).
package net.minecraftforge.client.event;

import com.mojang.datafixers.util.Either;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderTooltipEvent extends Event {
    @Cancelable
    public static class GatherComponents extends Event {
        private final List<Either<FormattedText, TooltipComponent>> elements;

        /**
         * The stack is dropped, though Forge's event returns it through getItemStack.
         */
        public GatherComponents(ItemStack stack, List<Either<FormattedText, TooltipComponent>> elements) { this.elements = elements; }

        public List<Either<FormattedText, TooltipComponent>> getTooltipElements() { return elements; }
    }
}
