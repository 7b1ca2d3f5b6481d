// Stand-in for Forge's ForgeConfigSpec: a built tree of typed values, loaded from and saved to a plain TOML file.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<String, String> sectionComments;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<String, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    /** Host (ModConfig): reads the file, puts defaults in for missing or invalid entries, and writes it back if it changed. */
    public synchronized void load(Path path) {
        Map<String, String> raw = new HashMap<>();
        if (Files.exists(path)) {
            try {
                String section = "";
                for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                    String l = line.trim();
                    if (l.isEmpty() || l.startsWith("#")) continue;
                    // Only bare [section] headers and key = value lines are understood; quoted
                    // keys, arrays of tables and multi-line values, which TOML and Forge's parser
                    // accept, are not.
                    if (l.startsWith("[") && l.endsWith("]")) section = l.substring(1, l.length() - 1).trim() + ".";
                    else if (l.contains("=")) raw.put(section + l.substring(0, l.indexOf('=')).trim(), l.substring(l.indexOf('=') + 1).trim());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        boolean corrected = !Files.exists(path);
        for (ConfigValue<?> v : values) corrected |= !v.read(raw.get(String.join(".", v.path)));
        file = path;
        if (corrected) save();
    }

    public synchronized void save() {
        if (file == null) throw new IllegalStateException("Cannot save config value before config is loaded.");
        Map<String, List<ConfigValue<?>>> bySection = new LinkedHashMap<>();
        for (ConfigValue<?> v : values)
            bySection.computeIfAbsent(String.join(".", v.path.subList(0, v.path.size() - 1)), k -> new ArrayList<>()).add(v);
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, List<ConfigValue<?>>> e : bySection.entrySet()) {
            String indent = e.getKey().isEmpty() ? "" : "\t";
            if (!e.getKey().isEmpty()) {
                String c = sectionComments.get(e.getKey());
                if (c != null) out.append('#').append(c).append('\n');
                out.append('[').append(e.getKey()).append("]\n");
            }
            for (ConfigValue<?> v : e.getValue()) {
                if (v.comment != null) out.append(indent).append('#').append(v.comment).append('\n');
                out.append(indent).append(v.path.get(v.path.size() - 1)).append(" = ").append(v.format()).append('\n');
            }
            out.append('\n');
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, String> sectionComments = new HashMap<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            if (comment != null) sectionComments.put(String.join(".", currentPath), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalArgumentException("Attempted to pop 1 elements when we only had: " + currentPath);
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        /**
         * Only boolean values can be defined here; Forge's builder also defines ints, doubles,
         * strings, enums and lists, with ranges and validators.
         */
        public BooleanValue define(String path, boolean defaultValue) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            BooleanValue v = new BooleanValue(full, defaultValue, comment);
            comment = null;
            values.add(v);
            return v;
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(List.copyOf(values), Map.copyOf(sectionComments)); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private ForgeConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        // Forge in production answers the default until the config is loaded.
        @Override public T get() {
            synchronized (spec) {
                return spec.file == null ? defaultValue : value;
            }
        }

        public void set(T newValue) {
            synchronized (spec) {
                if (spec.file == null) throw new IllegalStateException("Cannot set config value before config is loaded.");
                value = newValue;
            }
        }

        public void save() { spec.save(); }

        String format() { return String.valueOf(value); }

        // False when the stored text is missing or invalid, so the default is used and the file is corrected.
        @SuppressWarnings("unchecked")
        boolean read(String raw) {
            Object parsed = null;
            // A trailing TOML comment, as in true #note, stays in the text, so it reads as invalid
            // and the default is written back, while Forge's TOML parser would accept it.
            if (raw != null && defaultValue instanceof Boolean) parsed = raw.equals("true") ? Boolean.TRUE : raw.equals("false") ? Boolean.FALSE : null;
            value = parsed != null ? (T) parsed : defaultValue;
            return parsed != null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) { super(path, defaultValue, comment); }
    }
}
