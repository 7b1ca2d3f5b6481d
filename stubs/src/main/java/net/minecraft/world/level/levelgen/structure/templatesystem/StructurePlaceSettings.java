// Stand-in for Minecraft's StructurePlaceSettings: default placement (no rotation, no mirror).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
}
