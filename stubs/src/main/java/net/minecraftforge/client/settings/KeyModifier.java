// Stand-in for Forge's KeyModifier: the modifier a key mapping needs held; the mod's mappings all have NONE.
package net.minecraftforge.client.settings;

public enum KeyModifier {
    NONE;

    public boolean isActive() { return true; }
}
