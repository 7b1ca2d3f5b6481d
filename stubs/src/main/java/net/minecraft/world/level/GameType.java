// Stand-in for Minecraft's GameType: the four game modes with vanilla ids and names.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL(0, "survival"), CREATIVE(1, "creative"), ADVENTURE(2, "adventure"), SPECTATOR(3, "spectator");

    private final int id;
    private final String name;

    GameType(int id, String name) { this.id = id; this.name = name; }

    public int m_46392_() { return id; } // getId
    public String getName() { return name; }

    public static GameType m_46393_(int id) { // byId (vanilla falls back to SURVIVAL)
        for (GameType t : values()) if (t.id == id) return t;
        return SURVIVAL;
    }
}
