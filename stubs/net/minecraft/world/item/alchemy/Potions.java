// Stand-in for Minecraft 1.20.1's Potions: the vanilla potions the mod uses.
package net.minecraft.world.item.alchemy;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Potions {
    public static final Potion f_43598_ = register("empty", new Potion());
    public static final Potion f_43602_ = register("water", new Potion());
    public static final Potion f_43605_ = register("awkward", new Potion());

    private static Potion register(String name, Potion potion) {
        ForgeRegistries.POTIONS.register(new ResourceLocation("minecraft", name), potion);
        return potion;
    }
}
