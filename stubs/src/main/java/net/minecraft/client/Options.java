// Stand-in for Minecraft's Options: key mappings (saved to options.txt), hideGui and the notification time.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory"); // keyInventory
    public final KeyMapping f_92055_ = new KeyMapping("key.advancements", GLFW.GLFW_KEY_L, "key.categories.misc"); // keyAdvancements
    public KeyMapping[] f_92059_; // keyMappings
    public boolean f_92062_; // hideGui
    private final OptionInstance<Double> notificationDisplayTime = new OptionInstance<>(1.0);
    private final Path file;
    private final Map<String, String> saved = new HashMap<>();

    public Options(Path gameDir) {
        file = gameDir.toAbsolutePath().resolve("options.txt");
        List<KeyMapping> keys = new ArrayList<>(List.of(f_92092_, f_92055_));
        // Vanilla also has attack, use, hotbar and other mappings; here only these twelve plus
        // inventory and advancements exist.
        String[][] vanilla = {{"key.forward", "87", "movement"}, {"key.left", "65", "movement"}, {"key.back", "83", "movement"},
                {"key.right", "68", "movement"}, {"key.jump", "32", "movement"}, {"key.sneak", "340", "movement"},
                {"key.drop", "81", "inventory"}, {"key.swapOffhand", "70", "inventory"}, {"key.chat", "84", "multiplayer"},
                {"key.playerlist", "258", "multiplayer"}, {"key.command", "47", "multiplayer"}, {"key.togglePerspective", "294", "misc"}};
        for (String[] v : vanilla) keys.add(new KeyMapping(v[0], Integer.parseInt(v[1]), "key.categories." + v[2]));
        f_92059_ = keys.toArray(new KeyMapping[0]);
        try {
            if (Files.exists(file)) for (String line : Files.readAllLines(file)) {
                int i = line.indexOf(':');
                // Vanilla reads every option; only key_ lines are kept here, so save writes back
                // bindings only.
                if (line.startsWith("key_") && i > 0) saved.put(line.substring(4, i), line.substring(i + 1));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        for (KeyMapping k : f_92059_) applySaved(k);
    }

    /** Adds a mod's key mapping (RegisterKeyMappingsEvent) and applies its saved binding. */
    public void addKeyMapping(KeyMapping key) {
        f_92059_ = Arrays.copyOf(f_92059_, f_92059_.length + 1);
        f_92059_[f_92059_.length - 1] = key;
        applySaved(key);
    }

    private void applySaved(KeyMapping key) {
        String v = saved.get(key.m_90860_());
        if (v == null) return;
        String[] p = v.split("\\.");
        key.m_90848_(InputConstants.Type.valueOf(p[0]).m_84895_(Integer.parseInt(p[1])));
        KeyMapping.m_90854_();
    }

    public OptionInstance<Double> m_264038_() { return notificationDisplayTime; } // notificationDisplayTime

    public void m_92169_() { // save
        StringBuilder b = new StringBuilder();
        for (KeyMapping k : f_92059_) {
            InputConstants.Key key = k.getKey();
            // Vanilla saves a key's name, e.g. key.keyboard.e; here its type and code are joined
            // by a dot.
            saved.put(k.m_90860_(), key.m_84868_() + "." + key.m_84873_());
        }
        saved.forEach((n, v) -> b.append("key_").append(n).append(':').append(v).append('\n'));
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, b);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
