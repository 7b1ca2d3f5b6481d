// Stand-in for Minecraft's ClientTooltipComponent: one tooltip line; create() uses the factories registered through RegisterClientTooltipComponentFactoriesEvent.
package net.minecraft.client.gui.screens.inventory.tooltip;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

public interface ClientTooltipComponent {
    Map<Class<? extends TooltipComponent>, Function<TooltipComponent, ClientTooltipComponent>> FACTORIES = new HashMap<>();

    static ClientTooltipComponent m_169948_(FormattedCharSequence text) { return new ClientTextTooltip(text); } // create

    static ClientTooltipComponent m_169950_(TooltipComponent data) { // create
        // Only registered factories are used, matched by exact class; vanilla also builds the
        // bundle tooltip itself, which here throws without a factory.
        Function<TooltipComponent, ClientTooltipComponent> f = FACTORIES.get(data.getClass());
        if (f == null) throw new IllegalArgumentException("Unknown TooltipComponent");
        return f.apply(data);
    }

    int m_142103_(); // getHeight

    int m_142069_(Font font); // getWidth

    default void m_183452_(Font font, int x, int y, GuiGraphics g) { // renderImage
    }
}
