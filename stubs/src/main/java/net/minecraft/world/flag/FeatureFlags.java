// Stand-in for Minecraft's FeatureFlags: the vanilla feature flag set.
package net.minecraft.world.flag;

import java.util.Set;

public class FeatureFlags {
    public static final FeatureFlagSet f_244377_ = new FeatureFlagSet(Set.of("minecraft:vanilla")); // VANILLA_SET
}
