// Stand-in for Forge's ForgeConfigSpec: boolean entries in commented sections, loaded from / saved to a TOML file.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final List<BooleanValue> values;
    private final Map<List<String>, String> comments;

    private ForgeConfigSpec(List<BooleanValue> values, Map<List<String>, String> comments) {
        this.values = List.copyOf(values);
        this.comments = new LinkedHashMap<>(comments);
    }

    /**
     * Reads the file (created when missing) into the values; missing or mistyped entries get their
     * default, and the file is saved when anything (value or comment) had to be added or fixed.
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
            boolean changed = false;
            for (BooleanValue value : values) {
                Object raw = config.get(value.path);
                if (raw instanceof Boolean b) {
                    value.value = b;
                } else {
                    config.set(value.path, value.defaultValue);
                    value.value = value.defaultValue;
                    changed = true;
                }
            }
            for (Map.Entry<List<String>, String> comment : comments.entrySet()) {
                if (!comment.getValue().equals(config.getComment(comment.getKey()))) {
                    config.setComment(comment.getKey(), comment.getValue());
                    changed = true;
                }
            }
            if (changed) {
                config.save();
            }
        }
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<BooleanValue> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private String comment;

        /** Comment of the next section or entry. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        /** Multi-line comment of the next section or entry. */
        public Builder comment(String... lines) {
            return comment(String.join("\n", lines));
        }

        /** Translation key of the next entry; only config screens use it, and there are none here. */
        public Builder translation(String key) {
            return this;
        }

        /** Opens a (dot-separated) section. */
        public Builder push(String path) {
            current.addAll(split(path));
            takeComment(List.copyOf(current));
            return this;
        }

        /** Closes the innermost section. */
        public Builder pop() {
            if (current.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop a section when none is open");
            }
            current.remove(current.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            List<String> full = new ArrayList<>(current);
            full.addAll(split(path));
            BooleanValue value = new BooleanValue(List.copyOf(full), defaultValue);
            takeComment(value.path);
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values, comments);
        }

        private void takeComment(List<String> path) {
            if (comment != null) {
                comments.put(path, comment);
                comment = null;
            }
        }
    }

    public static class BooleanValue implements Supplier<Boolean> {
        private final List<String> path;
        private final boolean defaultValue;
        private volatile Boolean value;

        BooleanValue(List<String> path, boolean defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        /** The loaded value; the default before the config is loaded. */
        @Override
        public Boolean get() {
            Boolean loaded = value;
            return loaded != null ? loaded : defaultValue;
        }

        /** Sets the value in memory (until the config is loaded again). */
        public void set(Boolean value) {
            this.value = value;
        }
    }
}
