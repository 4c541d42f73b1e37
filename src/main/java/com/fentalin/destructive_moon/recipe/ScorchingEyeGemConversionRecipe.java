package com.fentalin.destructive_moon.recipe;

import com.fentalin.destructive_moon.compat.ApotheosisCompat;
import com.fentalin.destructive_moon.item.ModItems;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Converts a single Scorching Eye item into a random Scorching Eye Gem
 * when Apotheosis is loaded.
 */
public class ScorchingEyeGemConversionRecipe extends CustomRecipe {

    public ScorchingEyeGemConversionRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    /**
     * Matches only while Apotheosis is loaded and exactly one slot holds a Scorching Eye and no
     * slot holds anything else. Two eyes, or none, do not match.
     */
    public boolean matches(CraftingContainer input, Level level) {
        if (!ApotheosisCompat.isApotheosisLoaded()) {
            return false;
        }
        return countScorchingEyeItems(input) == 1;
    }

    /**
     * Repeats both checks, so a direct call still returns ItemStack.f_41583_ where matches would
     * fail. Each call draws a new random source, so the gem can differ per craft.
     */
    public ItemStack assemble(CraftingContainer input, RegistryAccess registries) {
        if (!ApotheosisCompat.isApotheosisLoaded()) {
            return ItemStack.f_41583_;
        }
        if (countScorchingEyeItems(input) != 1) {
            return ItemStack.f_41583_;
        }
        return ApotheosisCompat.createRandomScorchingEyeGemStack(RandomSource.m_216327_());
    }

    /**
     * Unlike assemble, this is deterministic: always createScorchingEyeGemStack(0) when Apotheosis
     * is loaded.
     */
    @Override
    public ItemStack m_8043_(RegistryAccess registries) {
        if (!ApotheosisCompat.isApotheosisLoaded()) {
            return ItemStack.f_41583_;
        }
        return ApotheosisCompat.createScorchingEyeGemStack(0);
    }

    /**
     * Any grid with at least one slot qualifies, since a single item is enough.
     */
    @Override
    public boolean m_8004_(int width, int height) {
        return width * height >= 1;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.SCORCHING_EYE_GEM_CONVERSION.get();
    }

    /**
     * Counts slots, not items, so one slot holding several eyes still counts as 1. Any other item
     * in the grid gives 0, so the recipe never takes it along with the eye.
     */
    private static int countScorchingEyeItems(CraftingContainer input) {
        int count = 0;
        for (int i = 0; i < input.m_6643_(); i++) {
            if (input.m_8020_(i).m_150930_(ModItems.SCORCHING_EYE.get())) {
                count++;
            } else if (!input.m_8020_(i).m_41619_()) {
                return 0;
            }
        }
        return count;
    }

    public static class Serializer extends SimpleCraftingRecipeSerializer<ScorchingEyeGemConversionRecipe> {
        public Serializer() {
            super(ScorchingEyeGemConversionRecipe::new);
        }
    }

    /**
     * Casts to CraftingContainer, so any other Container type throws ClassCastException here.
     */
    public ItemStack m_5874_(Container container, RegistryAccess access) {
        return assemble((CraftingContainer) container, access);
    }

    public boolean m_5818_(Container container, Level level) {
        return matches((CraftingContainer) container, level);
    }
}
