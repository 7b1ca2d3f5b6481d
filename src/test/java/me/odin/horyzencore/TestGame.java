package me.odin.horyzencore;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;

/**
 * The game as the README starts it (the stand-in host loading the mod), started once for all tests in
 * a fresh run folder; player "Dev" with cheats on.
 */
public final class TestGame {
    private static Main game;

    private TestGame() {}

    public static synchronized Main get() {
        if (game == null) {
            for (String dir : List.of("world", "config")) delete(Paths.get(dir));
            game = Main.start(Paths.get("world"), "Dev", true);
        }
        return game;
    }

    /** Runs console lines as the README's start reads them; returns everything the player saw. */
    public static String run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(get().run(line));
        return String.join("\n", out);
    }

    public static ServerPlayer player() { return get().player(); }

    public static Minecraft client() { return get().client; }

    private static void delete(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
