// Stand-in for Minecraft's Language: en_us translations merged from every assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Language instance;
    private static final Map<String, String> BUILT_IN = new HashMap<>();
    private final Map<String, String> storage;

    private Language(Map<String, String> storage) { this.storage = storage; }

    public static Language getInstance() {
        if (instance == null) instance = new Language(loadDefault());
        return instance;
    }

    public String getOrDefault(String key) { return storage.getOrDefault(key, key); }

    /** Host helper: a vanilla en_us string the stand-in content needs (vanilla's own lang file is absent); lang files on the classpath win. */
    public static void addBuiltIn(String key, String text) {
        BUILT_IN.put(key, text);
        if (instance != null) instance.storage.putIfAbsent(key, text);
    }

    private static Map<String, String> loadDefault() {
        Map<String, String> map = new HashMap<>(BUILT_IN);
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    try (Stream<Path> namespaces = Files.list(Paths.get(url.toURI()))) {
                        for (Path ns : namespaces.toList()) {
                            Path file = ns.resolve("lang/en_us.json");
                            if (Files.isRegularFile(file)) try (InputStream in = Files.newInputStream(file)) { load(in, map); }
                        }
                    }
                } else if (url.openConnection() instanceof JarURLConnection conn) {
                    JarFile jar = conn.getJarFile();
                    for (JarEntry e : Collections.list(jar.entries()))
                        if (LANG_FILE.matcher(e.getName()).matches()) try (InputStream in = jar.getInputStream(e)) { load(in, map); }
                }
            }
        } catch (Exception e) {
            // This stub stops with an exception if any lang file can't be read, while Minecraft
            // logs the error and goes on loading.
            throw new IllegalStateException("Could not load the en_us language files", e);
        }
        return map;
    }

    private static void load(InputStream in, Map<String, String> map) {
        JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        // Values are stored as written, while Minecraft's loader also rewrites %d and %f style
        // specifiers to %s.
        for (Map.Entry<String, JsonElement> e : o.entrySet()) map.put(e.getKey(), e.getValue().getAsString());
    }
}
