/*
 * Tests the mod's log filter by recording which messages still reach the root logger's appenders.
 * capture attaches a temporary appender at level ALL, runs the given code, then removes it and
 * restores the level; it only keeps messages from loggers under horyzencore.core or
 * me.odin.horyzencore. The second test rewrites the filter's config file and calls
 * LogFilter.install once per variant. Its finally restores the file and removes every filter not
 * present in the snapshot that filters took before, comparing per logger config.
 */
package me.odin.horyzencore.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.filter.CompositeFilter;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

import me.odin.horyzencore.TestGame;

class LogFilterTest {
    private static final Path FILE = Paths.get("config", "horyzencore_logfilter.json");
    /**
     * Its name starts with horyzencore.core, so capture records this test's own lines.
     */
    private static final Logger LOG = LogManager.getLogger("horyzencore.core.test");

    /** Job 47: log filter: config/horyzencore_logfilter.json is written at the start, its lines are hidden, repeats are limited. */
    @Test
    void logFilter() throws Exception {
        // Makes sure the game is running, whose start writes the filter file read next.
        TestGame.get();
        // Builds test lines around the first configured hide string, whatever that string is.
        String hidden = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject()
                .getAsJsonArray("hide_lines_containing").get(0).getAsString();
        List<String> seen = capture(() -> {
            LOG.error("shader: " + hidden + " u_time");
            LOG.error("a plain line");
            // These eight lines differ only by a digit and count as one repeated message: only
            // indexes 0 to 4 pass, matching the limit of five.
            for (int i = 0; i < 8; i++) LOG.error("Chunk {} took too long", i); // digits ignored: one message
            LOG.fatal("shader: " + hidden); // FATAL is never hidden
        });
        // The hidden error line is missing and the FATAL line still comes last.
        assertEquals(List.of("a plain line", "Chunk 0 took too long", "Chunk 1 took too long", "Chunk 2 took too long",
                "Chunk 3 took too long", "Chunk 4 took too long", "shader: " + hidden), seen);
    }

    /** Configured regexes hide lines (a broken one is skipped); a broken file falls back to the defaults and is kept; enabled=false installs nothing. */
    @Test
    void configuredPatternsBrokenAndDisabledConfig() throws Exception {
        TestGame.get();
        String original = Files.readString(FILE);
        // Snapshot of every logger's filters before this test installs more.
        Map<LoggerConfig, List<Filter>> before = filters();
        try {
            // Two plain strings, one of them just a space, two regexes of which "(broken" fails to
            // compile, and rate limiting off. The reported total of 2 rules counts core-noise and
            // the secret regex, since both of their lines are hidden.
            Files.writeString(FILE, "{\"hide_lines_containing\": [\"core-noise\", \" \"], \"hide_lines_matching_regex\": [\"secret-\\\\d+\", \"(broken\"],"
                    + " \"rate_limit\": {\"enabled\": false}}");
            List<String> seen = capture(() -> {
                LogFilter.install();
                LOG.error("token secret-42 leaked");
                LOG.error("some core-noise here");
                LOG.error("secret-x stays");
            });
            assertTrue(seen.contains("Invalid regex in horyzencore_logfilter.json: (broken"), seen.toString());
            assertTrue(seen.contains("Log filter active (2 hide rules, repeat limit 0x per 60s)"), seen.toString());
            // "secret-x" does not match secret- followed by digits, so it is shown.
            assertTrue(seen.contains("secret-x stays"), seen.toString());
            assertFalse(seen.stream().anyMatch(s -> s.contains("secret-42") || s.contains("core-noise")), seen.toString());

            Files.writeString(FILE, "{ not json");
            seen = capture(LogFilter::install);
            // An unreadable file falls back to 12 default rules and a limit of 5 per 60 s, and the
            // file itself is left as written.
            assertTrue(seen.contains("Log filter active (12 hide rules, repeat limit 5x per 60s)"), seen.toString());
            assertEquals("{ not json", Files.readString(FILE));

            Files.writeString(FILE, "{\"enabled\": false, \"hide_lines_containing\": [\"core-off\"]}");
            seen = capture(() -> { LogFilter.install(); LOG.error("core-off shown"); });
            // With enabled false, install adds nothing and logs no "active" line, so only this
            // message is captured.
            assertEquals(List.of("core-off shown"), seen);
        } finally {
            Files.writeString(FILE, original);
            // Drop the filters this test added, so the game's own filter is the only one left.
            filters().forEach((lc, now) -> now.stream().filter(f -> !before.getOrDefault(lc, List.of()).contains(f)).forEach(lc::removeFilter));
            context().updateLoggers();
        }
    }

    /**
     * Casting the root logger to log4j core's Logger gives access to its LoggerContext and
     * configuration.
     */
    private static LoggerContext context() {
        return ((org.apache.logging.log4j.core.Logger) LogManager.getRootLogger()).getContext();
    }

    /**
     * Lists each logger config's filters, splitting a CompositeFilter into its parts so single
     * filters can be compared and removed. The root config is added explicitly; because the map is
     * keyed by identity, a config seen twice just overwrites its own entry.
     */
    private static Map<LoggerConfig, List<Filter>> filters() {
        Map<LoggerConfig, List<Filter>> out = new IdentityHashMap<>();
        List<LoggerConfig> all = new ArrayList<>(context().getConfiguration().getLoggers().values());
        all.add(context().getConfiguration().getRootLogger());
        for (LoggerConfig lc : all) {
            Filter f = lc.getFilter();
            out.put(lc, f == null ? List.of() : f instanceof CompositeFilter c ? Arrays.asList(c.getFiltersArray()) : List.of(f));
        }
        return out;
    }

    /** The mod's and this test's messages that reach the log's appenders while r runs, at every level. */
    private static List<String> capture(Runnable r) {
        // A concurrent list, since an appender is called on whichever thread logs.
        List<String> seen = new CopyOnWriteArrayList<>();
        // Named so it can be removed by that name in the finally; the true lets it ignore
        // exceptions.
        AbstractAppender app = new AbstractAppender("core-capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override public void append(LogEvent e) {
                if (e.getLoggerName().startsWith("horyzencore.core") || e.getLoggerName().startsWith("me.odin.horyzencore")) seen.add(e.getMessage().getFormattedMessage());
            }
        };
        app.start();
        LoggerConfig root = context().getConfiguration().getRootLogger();
        // The old root level is kept so the finally can restore it after ALL lets every level
        // through.
        Level level = root.getLevel();
        root.addAppender(app, null, null);
        root.setLevel(Level.ALL);
        // Config changes only reach the live loggers after updateLoggers, both here and after the
        // restore.
        context().updateLoggers();
        try {
            r.run();
        } finally {
            root.removeAppender("core-capture");
            root.setLevel(level);
            context().updateLoggers();
        }
        return seen;
    }
}
