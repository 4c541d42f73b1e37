/*
 * Registers the Scorching Eye gem conversion serializer on a deferred register, which register
 * attaches to the mod event bus.
 */
package com.fentalin.destructive_moon.recipe;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Recipe serializer registry.
 */
public class ModRecipes {

    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "destructive_moon");

    /**
     * The id "scorching_eye_gem_conversion" in the destructive_moon namespace is the recipe type
     * that data files name. The recipe class returns this same object as its serializer.
     */
    public static final RegistryObject<ScorchingEyeGemConversionRecipe.Serializer> SCORCHING_EYE_GEM_CONVERSION =
            RECIPE_SERIALIZERS.register("scorching_eye_gem_conversion", ScorchingEyeGemConversionRecipe.Serializer::new);

    /**
     * Call once with the mod bus before registries fire, or the serializer above is never
     * registered.
     */
    public static void register(IEventBus eventBus) {
        RECIPE_SERIALIZERS.register(eventBus);
    }
}
