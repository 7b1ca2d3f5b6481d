// Stand-in for Minecraft's TooltipFlag: whether tooltips show advanced (F3+H) details.
package net.minecraft.world.item;

public interface TooltipFlag {
    Default NORMAL = new Default(false);

    boolean isAdvanced();

    record Default(boolean advanced) implements TooltipFlag {
        @Override public boolean isAdvanced() { return advanced; }
    }
}
