// Stand-in for Minecraft 1.20.1's PotionUtils: a potion item's potion, kept in its NBT under "Potion".
package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class PotionUtils {
    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        stack.m_41784_().m_128359_("Potion", String.valueOf(ForgeRegistries.POTIONS.getKey(potion)));
        return stack;
    }

    public static Potion m_43579_(ItemStack stack) {
        if (stack.m_41783_() == null || !stack.m_41783_().m_128441_("Potion")) {
            return Potions.f_43598_;
        }
        Potion potion = ForgeRegistries.POTIONS.getValue(new ResourceLocation(stack.m_41783_().m_128461_("Potion")));
        return potion == null ? Potions.f_43598_ : potion;
    }

    /**
     * Custom effects in the tag are ignored; Minecraft adds them to the potion's effects.
     */
    public static List<MobEffectInstance> m_43547_(ItemStack stack) {
        return m_43579_(stack).m_43488_();
    }
}
