// Stand-in for NeoForge's config spec. The values a Builder defines are read from a TOML file by
// night-config. Loading corrects the file: a missing value or one of the wrong type gets its
// default, a number out of range is clamped into it, and every value and section keeps its comment.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import org.apache.commons.lang3.tuple.Pair;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * A spec holds the values a Builder defined, in order, plus section comments by path; load applies
 * each value's corrector to the file, then writes values, comments and section comments back.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /**
     * Reads the file, creating it when missing, and saves it back with every value corrected.
     */
    public void load(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance())
                .preserveInsertionOrder().sync().build()) {
            config.load();
            for (ConfigValue<?> value : values) {
                value.load(config);
            }
            sectionComments.forEach(config::setComment);
            config.save();
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment = "";

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /** The key labels the entry on a rendered config screen; this stand-in renders none. */
        public Builder translation(String key) {
            return this;
        }

        public Builder push(String section) {
            currentPath.add(section);
            // The pending comment belongs to this section, keyed by its full path, and is then
            // cleared.
            sectionComments.put(List.copyOf(currentPath), takeComment());
            return this;
        }

        public Builder pop() {
            currentPath.removeLast();
            return this;
        }

        public ConfigValue<String> define(String name, String defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue, takeComment(), raw -> raw instanceof String s ? s : null));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, takeComment(), raw -> raw instanceof Boolean b ? b : null));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, takeComment(),
                    raw -> raw instanceof Number n ? Math.clamp(n.doubleValue(), min, max) : null));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, takeComment(),
                    raw -> raw instanceof Integer || raw instanceof Long ? Math.clamp(((Number) raw).longValue(), min, max) : null));
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T built = consumer.apply(this);
            return Pair.of(built, new ModConfigSpec(List.copyOf(values), sectionComments));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        /**
         * A comment applies only to the next section or value, so each later one starts blank.
         */
        private String takeComment() {
            String taken = comment;
            comment = "";
            return taken;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        /** Returns the usable form of a raw file value, or null when the value has the wrong type. */
        private final Function<Object, T> corrector;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, T> corrector) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.corrector = corrector;
        }

        public T get() {
            if (value == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            return value;
        }

        private void load(CommentedFileConfig config) {
            Object raw = config.get(path);
            T corrected = raw == null ? null : corrector.apply(raw);
            value = corrected == null ? defaultValue : corrected;
            // Any change is written back: an int value 25 clamped to 10, or an integer 15 read as
            // the double 15.0, no longer equals raw.
            if (!value.equals(raw)) config.set(path, value);
            config.setComment(path, comment);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean defaultValue, String comment, Function<Object, Boolean> corrector) {
            super(path, defaultValue, comment, corrector);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Double defaultValue, String comment, Function<Object, Double> corrector) {
            super(path, defaultValue, comment, corrector);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Integer defaultValue, String comment, Function<Object, Integer> corrector) {
            super(path, defaultValue, comment, corrector);
        }
    }
}
