// Stand-in for Minecraft 1.20.1's AttributeInstance: base value plus modifiers; permanent ones are saved.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Map<UUID, Boolean> permanent = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public double m_22115_() {
        return baseValue;
    }

    public void m_22100_(double value) {
        this.baseValue = value;
    }

    @Nullable
    public AttributeModifier m_22111_(UUID id) {
        return modifiers.get(id);
    }

    public Collection<AttributeModifier> m_22122_() {
        return modifiers.values();
    }

    private void add(AttributeModifier modifier, boolean save) {
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        permanent.put(modifier.m_22209_(), save);
    }

    public void m_22118_(AttributeModifier modifier) {
        add(modifier, true);
    }

    public void m_22125_(AttributeModifier modifier) {
        add(modifier, false);
    }

    public void m_22120_(UUID id) {
        modifiers.remove(id);
        permanent.remove(id);
    }

    public boolean isPermanent(UUID id) {
        return Boolean.TRUE.equals(permanent.get(id));
    }

    /**
     * The game caches this value and recomputes it only after a modifier change marks it dirty;
     * this stub recomputes on every call and notifies nothing.
     */
    public double m_22135_() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.ADDITION) {
                value += m.m_22218_();
            }
        }
        double result = value;
        for (AttributeModifier m : modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) {
                result += value * m.m_22218_();
            }
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                result *= 1.0 + m.m_22218_();
            }
        }
        return attribute.m_6740_(result);
    }
}
