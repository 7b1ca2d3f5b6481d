// Stand-in for Minecraft's TooltipComponent: marker for data shown as a custom tooltip element.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
