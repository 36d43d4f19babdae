// Stand-in for NeoForge's ModConfigSpec: config entries with their defaults, ranges and comments.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            // Accepts any non-null value; NeoForge also refuses one whose class differs from the
            // default's.
            return add(new ConfigValue<>(path, defaultValue, value -> value != null, comment));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            // Through set an out-of-range value becomes the default, whereas a NeoForge config
            // load clamps it to the nearer bound.
            return add(new DoubleValue(path, defaultValue, value -> value instanceof Double d && d >= min && d <= max, comment));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path, defaultValue,
                    value -> value instanceof List<?> list && list.stream().allMatch(elementValidator), comment));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = new String[0];
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private final String[] comment;
        private T value;

        ConfigValue(String path, T defaultValue, Predicate<Object> validator, String[] comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.comment = comment;
            this.value = defaultValue;
        }

        public String getPath() {
            return path;
        }

        /**
         * Gives the default before any load; NeoForge throws until the config loads.
         */
        public T get() {
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** A value the entry's validator refuses is replaced by the default, as a config load does. */
        public void set(T value) {
            this.value = validator.test(value) ? value : defaultValue;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, Double defaultValue, Predicate<Object> validator, String[] comment) {
            super(path, defaultValue, validator, comment);
        }
    }
}
