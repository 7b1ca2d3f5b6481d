// Stand-in for Forge's RegisterClientTooltipComponentFactoriesEvent: mod-bus event mapping TooltipComponent classes to their client renderers.
package net.minecraftforge.client.event;

import java.util.function.Function;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterClientTooltipComponentFactoriesEvent extends Event implements IModBusEvent {
    @SuppressWarnings("unchecked")
    public <T extends TooltipComponent> void register(Class<T> type, Function<? super T, ? extends ClientTooltipComponent> factory) {
        if (ClientTooltipComponent.FACTORIES.put(type, (Function<TooltipComponent, ClientTooltipComponent>) factory) != null)
            throw new IllegalStateException("Factory already registered for tooltip component type " + type);
    }
}
