// Stand-in for Minecraft 1.20.1's Potion: a named set of effect instances.
package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.registries.ForgeRegistries;

public class Potion {
    private final String name;
    private final List<MobEffectInstance> effects;

    public Potion(String name, MobEffectInstance... effects) {
        this.name = name;
        this.effects = List.of(effects);
    }

    public Potion(MobEffectInstance... effects) {
        this(null, effects);
    }

    public List<MobEffectInstance> m_43488_() {
        return effects;
    }

    /** Translation key with the prefix, using the potion's name or else its id. */
    public String m_43492_(String prefix) {
        ResourceLocation id = ForgeRegistries.POTIONS.getKey(this);
        return prefix + (name != null ? name : id == null ? "empty" : id.m_135815_());
    }

    @Override
    public String toString() {
        return String.valueOf(ForgeRegistries.POTIONS.getKey(this));
    }
}
