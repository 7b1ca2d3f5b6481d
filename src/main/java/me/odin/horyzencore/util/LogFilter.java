/*
 * Hides matching console lines and caps repeats through a Log4j filter that is attached once at
 * startup by install(). install reads a JSON config, writing the defaults file first if none
 * exists. It builds one filter instance and adds it to every logger config, then starts a daemon
 * scheduler. filter() runs on logging threads and updates per-message counters and a hidden-line
 * tally. The scheduler's tasks later read and reset those shared values to write summary lines,
 * which carry a prefix so the filter lets them through.
 */
package me.odin.horyzencore.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import me.odin.horyzencore.Horyzencore;

import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.filter.AbstractFilter;

/**
 * Log filter: hides known harmless console spam and caps messages that
 * repeat over and over.
 *
 * <p>A count of lines hidden by rules is written to the log every 10 minutes so
 * forgotten filters stay visible. Configured via {@code config/horyzencore_logfilter.json}.
 */
public final class LogFilter extends AbstractFilter {
    /**
     * Read once at class load. A missing file is created with the defaults on the first install.
     */
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("horyzencore_logfilter.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String SUMMARY_PREFIX = "[LogFilter] ";
    /**
     * Digit runs are collapsed so messages that differ only in numbers share one rate-limit
     * counter.
     */
    private static final Pattern DIGITS = Pattern.compile("\\d+");
    /**
     * Once the counter map grows past this many keys it is emptied wholesale, which bounds memory
     * when messages are highly varied.
     */
    private static final int MAX_TRACKED = 4096;

    // Substrings of known harmless warnings that are hidden by default.
    private static final List<String> DEFAULT_HIDDEN = List.of(
            "Failed to resolve uniform",
            "Unable to put an empty animation to weapon capability builder",
            "is not a hit particle type in",
            "Data keys [",
            "Invalid frame index on sprite",
            "Bedrock particle facing_camera_mode",
            "defineId called for:",
            "Failed to load texture: minecraft:textures/models/armor/",
            "[software.bernie.geckolib.core.molang.MolangParser",
            "[software.bernie.geckolib.loading.json.typeadapter.BakedAnimationsAdapter",
            "Found a broken recipe, failed to setRecipe with RecipeLayoutBuilder",
            "[bclib] Unable to build Biome List yet");

    /**
     * Plain substring rules and compiled regex rules. A line matching either kind is denied before
     * rate limiting is considered.
     */
    private final List<String> hidden;
    private final List<Pattern> hiddenRegex;
    private final boolean rateLimit;
    private final int maxRepeats;
    /**
     * Rate-limit window in milliseconds, derived from window_seconds times 1000.
     */
    private final long windowMs;

    /**
     * Keyed by logger name plus normalised message. Each Counter is mutated only while holding its
     * own monitor, because logging threads and the summary thread touch it concurrently.
     */
    private final Map<String, Counter> counters = new ConcurrentHashMap<>();
    /**
     * Counts rule-based denials since the last 10-minute reminder, which resets it to zero.
     */
    private final AtomicLong hiddenByRules = new AtomicLong();

    /**
     * Tracks one normalised message. sample is the first raw text seen for the key, and count is
     * the number of occurrences in the current window. suppressed is the number of denials since
     * the last flush, and it survives window resets until flushed.
     */
    private static final class Counter {
        final String sample;
        final String logger;
        long windowStart;
        int count;
        int suppressed;

        Counter(String sample, String logger, long now) {
            this.sample = sample;
            this.logger = logger;
            this.windowStart = now;
        }
    }

    private LogFilter(List<String> hidden, List<Pattern> hiddenRegex,
            boolean rateLimit, int maxRepeats, long windowMs) {
        // Both match results are NEUTRAL because the decision comes from the overridden
        // filter(LogEvent), not from the base class's match handling.
        super(Result.NEUTRAL, Result.NEUTRAL);
        this.hidden = List.copyOf(hidden);
        this.hiddenRegex = List.copyOf(hiddenRegex);
        this.rateLimit = rateLimit;
        this.maxRepeats = maxRepeats;
        this.windowMs = windowMs;
    }

    /** Attaches the filter to the root logger + every explicit logger config. */
    public static void install() {
        try {
            JsonObject cfg = loadConfig();
            // An explicit "enabled": false skips everything, so no filter or scheduler is created.
            // A missing key counts as enabled.
            if (cfg.has("enabled") && !cfg.get("enabled").getAsBoolean()) {
                return;
            }

            List<String> hidden = new ArrayList<>();
            readStrings(cfg, "hide_lines_containing", hidden);
            List<Pattern> regexes = new ArrayList<>();
            List<String> regexSources = new ArrayList<>();
            readStrings(cfg, "hide_lines_matching_regex", regexSources);
            // A bad pattern is skipped with a warning, and the remaining patterns still load.
            for (String src : regexSources) {
                try {
                    regexes.add(Pattern.compile(src));
                } catch (PatternSyntaxException e) {
                    Horyzencore.LOGGER.warn("Invalid regex in {}: {}", PATH.getFileName(), src);
                }
            }

            boolean rateLimit = true;
            int maxRepeats = 5;
            int windowSeconds = 60;
            if (cfg.has("rate_limit") && cfg.get("rate_limit").isJsonObject()) {
                JsonObject rl = cfg.getAsJsonObject("rate_limit");
                if (rl.has("enabled")) rateLimit = rl.get("enabled").getAsBoolean();
                // Values are clamped: max_repeats of 0 becomes 1, and window_seconds of 2 becomes
                // 5, which gives a 5000 ms window.
                if (rl.has("max_repeats")) maxRepeats = Math.max(1, rl.get("max_repeats").getAsInt());
                if (rl.has("window_seconds")) windowSeconds = Math.max(5, rl.get("window_seconds").getAsInt());
            }

            LogFilter filter = new LogFilter(hidden, regexes, rateLimit, maxRepeats, windowSeconds * 1000L);
            // Moves the filter into the started lifecycle state before it is attached to any
            // config.
            filter.start();

            // Attach the filter to every logger config, not only the root.
            Logger root = (Logger) LogManager.getRootLogger();
            LoggerContext ctx = root.getContext();
            Configuration coreCfg = ctx.getConfiguration();
            // The set uses identity, so the root config is filtered only once even if the logger
            // map also holds that same object.
            Set<LoggerConfig> targets = Collections.newSetFromMap(new IdentityHashMap<>());
            targets.add(coreCfg.getRootLogger());
            targets.addAll(coreCfg.getLoggers().values());
            for (LoggerConfig lc : targets) {
                lc.addFilter(filter);
            }
            // Makes existing loggers pick up the changed configs so the filter takes effect
            // immediately.
            ctx.updateLoggers();

            filter.startSummaries(windowSeconds);
            // The repeat limit is reported as 0 when rate limiting is disabled.
            Horyzencore.LOGGER.info("Log filter active ({} hide rules, repeat limit {}x per {}s)",
                    hidden.size() + regexes.size(), rateLimit ? maxRepeats : 0, windowSeconds);
        } catch (Throwable t) {
            // Any failure, including a malformed config value, is logged instead of propagating
            // out of startup.
            Horyzencore.LOGGER.warn("Log filter could not be installed", t);
        }
    }

    @Override
    public Result filter(LogEvent event) {
        if (event == null || event.getMessage() == null) {
            return Result.NEUTRAL;
        }
        Level level = event.getLevel();
        // FATAL events always pass, even if they match a hide rule.
        if (level == Level.FATAL) {
            return Result.NEUTRAL;
        }
        String message = event.getMessage().getFormattedMessage();
        // Summary lines written by this filter go through the same loggers, so the prefix check
        // stops them from being hidden or rate-limited.
        if (message == null || message.startsWith(SUMMARY_PREFIX)) {
            return Result.NEUTRAL;
        }
        for (String s : hidden) {
            if (message.contains(s)) {
                hiddenByRules.incrementAndGet();
                return Result.DENY;
            }
        }
        for (Pattern p : hiddenRegex) {
            if (p.matcher(message).find()) {
                hiddenByRules.incrementAndGet();
                return Result.DENY;
            }
        }
        // isMoreSpecificThan(INFO) is true for INFO, WARN and ERROR, so only those are
        // rate-limited, while DEBUG and TRACE always pass.
        if (!rateLimit || !level.isMoreSpecificThan(Level.INFO)) {
            return Result.NEUTRAL;
        }
        String logger = event.getLoggerName() == null ? "" : event.getLoggerName();
        // Only the first 300 characters form the key. For example, logger "X" with "Loaded 12
        // chunks in 340ms" yields "X|Loaded # chunks in #ms".
        String key = logger + "|" + DIGITS.matcher(message.length() > 300 ? message.substring(0, 300) : message).replaceAll("#");
        long now = System.currentTimeMillis();
        if (counters.size() > MAX_TRACKED) {
            // Clearing also discards any suppressed counts that have not been flushed yet.
            counters.clear();
        }
        Counter c = counters.computeIfAbsent(key, k -> new Counter(message, logger, now));
        synchronized (c) {
            // The window restarts lazily on the first event after it expires. With the defaults,
            // occurrences one to five in a 60 s window pass and the sixth onward is denied.
            if (now - c.windowStart > windowMs) {
                c.windowStart = now;
                c.count = 0;
            }
            c.count++;
            if (c.count > maxRepeats) {
                c.suppressed++;
                return Result.DENY;
            }
        }
        return Result.NEUTRAL;
    }

    private void startSummaries(int windowSeconds) {
        // The thread is a daemon, so it does not keep the JVM alive at shutdown.
        ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "horyzencore-log-filter");
            t.setDaemon(true);
            return t;
        });
        // One "N repeated" line per repeating message every window.
        exec.scheduleAtFixedRate(this::flushSummaries, windowSeconds, windowSeconds, TimeUnit.SECONDS);
        // Regular reminder of what is being hidden, so forgotten filters stay visible.
        exec.scheduleAtFixedRate(() -> {
            // getAndSet reads and resets in one step, so denials counted concurrently are not lost
            // between the read and the reset.
            long n = hiddenByRules.getAndSet(0L);
            if (n > 0) {
                Horyzencore.LOGGER.info("{}{} known harmless lines hidden in the last 10 minutes",
                        SUMMARY_PREFIX, n);
            }
        }, 10, 10, TimeUnit.MINUTES);
    }

    /**
     * Reads and zeroes each counter's suppressed total under its lock. Counters with nothing
     * suppressed produce no line.
     */
    private void flushSummaries() {
        try {
            for (Counter c : counters.values()) {
                int suppressed;
                synchronized (c) {
                    suppressed = c.suppressed;
                    c.suppressed = 0;
                }
                if (suppressed > 0) {
                    // Long samples are cut to 160 characters plus "..." to keep summary lines
                    // short.
                    String sample = c.sample.length() > 160 ? c.sample.substring(0, 160) + "..." : c.sample;
                    Horyzencore.LOGGER.info("{}{}x repeated [{}]: {}",
                            SUMMARY_PREFIX, suppressed, c.logger, sample);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static JsonObject loadConfig() {
        // On first run the defaults are written for editing. They are still returned if the write
        // fails.
        if (Files.notExists(PATH)) {
            JsonObject defaults = defaultConfig();
            try {
                Files.createDirectories(PATH.getParent());
                try (Writer w = Files.newBufferedWriter(PATH, StandardCharsets.UTF_8)) {
                    GSON.toJson(defaults, w);
                }
            } catch (Exception e) {
                Horyzencore.LOGGER.warn("Could not write {}", PATH, e);
            }
            return defaults;
        }
        try (Reader r = Files.newBufferedReader(PATH, StandardCharsets.UTF_8)) {
            JsonElement parsed = JsonParser.parseReader(r);
            // A file whose top level is not a JSON object falls back to the defaults without a
            // warning, and the file is not rewritten.
            if (parsed.isJsonObject()) {
                return parsed.getAsJsonObject();
            }
        } catch (Exception e) {
            Horyzencore.LOGGER.warn("Could not read {}, using defaults", PATH, e);
        }
        return defaultConfig();
    }

    private static JsonObject defaultConfig() {
        JsonObject root = new JsonObject();
        JsonArray doc = new JsonArray();
        doc.add("Hides known harmless log spam from the modpack and limits messages that repeat over and over.");
        doc.add("hide_lines_containing: lines that contain one of these texts are not written to the log at all.");
        doc.add("rate_limit: the same message (numbers ignored) is shown at most max_repeats times per window_seconds,");
        doc.add("            then a single '[LogFilter] Nx repeated' line follows. FATAL messages are never hidden.");
        // install never reads this key. It exists only as in-file help for whoever edits the
        // config.
        root.add("_documentation", doc);

        root.addProperty("enabled", true);
        JsonArray hideArr = new JsonArray();
        for (String s : DEFAULT_HIDDEN) {
            hideArr.add(s);
        }
        root.add("hide_lines_containing", hideArr);
        root.add("hide_lines_matching_regex", new JsonArray());

        JsonObject rl = new JsonObject();
        rl.addProperty("enabled", true);
        rl.addProperty("max_repeats", 5);
        rl.addProperty("window_seconds", 60);
        root.add("rate_limit", rl);
        return root;
    }

    private static void readStrings(JsonObject cfg, String key, List<String> out) {
        // A missing key, or a value that is not an array, adds nothing. Non-primitive elements and
        // blank strings are skipped, and numbers are taken as their text.
        if (!cfg.has(key) || !cfg.get(key).isJsonArray()) {
            return;
        }
        for (JsonElement e : cfg.getAsJsonArray(key)) {
            if (e.isJsonPrimitive()) {
                String s = e.getAsString();
                if (!s.isBlank()) {
                    out.add(s);
                }
            }
        }
    }
}
