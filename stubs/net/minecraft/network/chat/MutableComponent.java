// Stand-in for Minecraft 1.20.1's MutableComponent: translatable or literal text with siblings and a colour.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.ChatFormatting;
import net.minecraft.server.packs.DataResources;

public class MutableComponent implements Component {
    private static Map<String, String> language;
    private final String text;
    private final boolean translatable;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting color;

    MutableComponent(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    /** Every assets/<namespace>/lang/en_us.json on the classpath, merged. */
    static synchronized Map<String, String> language() {
        // Loaded once for the whole process from en_us files only, so other languages and resource
        // reloads have no effect.
        if (language == null) {
            Map<String, String> map = new HashMap<>();
            DataResources.load("assets", "lang").forEach((id, json) -> {
                if (id.m_135815_().equals("en_us")) {
                    json.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
                }
            });
            language = Collections.unmodifiableMap(map);
        }
        return language;
    }

    public MutableComponent m_130940_(ChatFormatting formatting) {
        this.color = formatting;
        return this;
    }

    public MutableComponent m_130946_(String literal) {
        return m_7220_(Component.m_237113_(literal));
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        if (translatable) {
            Object[] resolved = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                resolved[i] = args[i] instanceof Component c ? c.getString() : args[i];
            }
            String pattern = language().getOrDefault(text, text);
            try {
                // String.format applies specifiers such as %d, and a malformed pattern is shown as
                // written; Minecraft accepts only %s and %n$s.
                sb.append(String.format(pattern, resolved));
            } catch (java.util.IllegalFormatException e) {
                sb.append(pattern);
            }
        } else {
            sb.append(text);
        }
        siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
