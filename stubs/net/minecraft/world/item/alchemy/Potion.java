// Stand-in for Minecraft 1.20.1's Potion: a set of effect instances.
package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.registries.ForgeRegistries;

public class Potion {
    private final List<MobEffectInstance> effects;

    /** The name only picks the potion's display name on the client. */
    public Potion(String name, MobEffectInstance... effects) {
        this.effects = List.of(effects);
    }

    public Potion(MobEffectInstance... effects) {
        this(null, effects);
    }

    public List<MobEffectInstance> m_43488_() {
        return effects;
    }

    @Override
    public String toString() {
        return String.valueOf(ForgeRegistries.POTIONS.getKey(this));
    }
}
