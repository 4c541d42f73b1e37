// Stand-in for Minecraft 1.20.1's MobEffect: a status effect, ticking its entity when m_6584_ says so.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffect {
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
    }

    /** One effect tick on the entity. */
    public void m_6742_(LivingEntity entity, int amplifier) {
    }

    /** Whether the effect ticks with this remaining duration and amplifier. */
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }

    /** Adds an attribute change applied while the effect lasts, scaled by level (amplifier + 1). */
    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation op) {
        modifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), "effect", amount, op));
        return this;
    }

    public void m_6385_(LivingEntity entity, int amplifier) {
        m_6386_(entity, amplifier);
        modifiers.forEach((attribute, m) -> {
            AttributeInstance instance = entity.m_21051_(attribute);
            if (instance != null) {
                instance.m_22125_(new AttributeModifier(m.m_22209_(), m.m_22214_(), m.m_22218_() * (amplifier + 1), m.m_22217_()));
            }
        });
    }

    public void m_6386_(LivingEntity entity, int amplifier) {
        modifiers.forEach((attribute, m) -> {
            AttributeInstance instance = entity.m_21051_(attribute);
            if (instance != null) {
                instance.m_22120_(m.m_22209_());
            }
        });
    }

    @Override
    public String toString() {
        return String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(this));
    }
}
