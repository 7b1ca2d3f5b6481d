// Stand-in for Minecraft's Bootstrap: loads the vanilla holder classes (and the other mods' stand-in) so their static initialisers fill the registries.
package net.minecraft.server;

public class Bootstrap {
    private static final String[] HOLDERS = {
        "net.minecraft.sounds.SoundEvents",
        "net.minecraft.world.level.block.Blocks",
        "net.minecraft.world.item.Items",
        "net.minecraft.world.entity.EntityType",
        "net.minecraft.world.entity.ai.attributes.Attributes",
        "net.minecraft.world.effect.MobEffects",
        "net.minecraft.core.particles.ParticleTypes",
        "net.minecraft.world.inventory.MenuType",
        "net.minecraft.world.level.biome.Biomes",
        "net.minecraft.world.damagesource.DamageTypes",
        "othermods.OtherMods", // the other mods' items, blocks and mobs the jobs name
    };
    private static boolean done;

    public static void bootStrap() {
        if (done) return;
        done = true;
        for (String name : HOLDERS) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException absent) {
                // that holder does not exist in the stand-in
            }
        }
    }
}
