// Stand-in for NeoForge's ModConfigSpec (config values with defaults and ranges), which cannot be downloaded here.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /** Sets each value from its `key = value` line; a missing, unreadable or out-of-range value takes its default. */
    public void load(Map<String, String> lines) {
        // NeoForge has no load that takes a map; its config files are TOML, which its loader reads
        // and corrects.
        for (ConfigValue<?> value : values) {
            value.load(lines.get(value.path));
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder comment(String... comment) {
            // The comment text is discarded here, whereas NeoForge attaches it to the next defined
            // value and writes it into the config file.
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final Function<String, T> parser;
        private T value;

        ConfigValue(String path, T defaultValue, Function<String, T> parser) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.value = defaultValue;
        }

        void load(String text) {
            T parsed = null;
            if (text != null) {
                try {
                    parsed = parser.apply(text.trim());
                } catch (RuntimeException ignored) {
                    parsed = null;
                }
            }
            value = parsed == null ? defaultValue : parsed;
        }

        public String getPath() {
            return path;
        }

        @Override
        public T get() {
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, text -> text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, text -> {
                int parsed = Integer.parseInt(text.replace("_", ""));
                return parsed < min || parsed > max ? null : parsed;
            });
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, text -> {
                double parsed = Double.parseDouble(text);
                return parsed < min || parsed > max ? null : parsed;
            });
        }
    }
}
