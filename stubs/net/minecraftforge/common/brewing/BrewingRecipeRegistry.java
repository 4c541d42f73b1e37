// Stand-in for Forge 47's BrewingRecipeRegistry: the registered brewing recipes and the brewing of a stand.
package net.minecraftforge.common.brewing;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class BrewingRecipeRegistry {
    private static final List<BrewingRecipe> RECIPES = new ArrayList<>();

    public static boolean addRecipe(BrewingRecipe recipe) {
        return RECIPES.add(recipe);
    }

    public static List<BrewingRecipe> getRecipes() {
        return RECIPES;
    }

    /** The first recipe's output for the bottle and ingredient, or the empty stack. */
    public static ItemStack getOutput(ItemStack input, ItemStack ingredient) {
        for (BrewingRecipe recipe : RECIPES) {
            ItemStack out = recipe.getOutput(input, ingredient);
            if (!out.m_41619_()) {
                return out;
            }
        }
        return ItemStack.f_41583_;
    }

    /** Brews the three bottles of a stand with the ingredient; bottles without a recipe stay as they are. */
    public static boolean brewPotions(ItemStack[] bottles, ItemStack ingredient) {
        boolean brewed = false;
        for (int i = 0; i < bottles.length; i++) {
            ItemStack out = getOutput(bottles[i], ingredient);
            if (!out.m_41619_()) {
                bottles[i] = out;
                brewed = true;
            }
        }
        if (brewed) {
            ingredient.m_41774_(1);
        }
        return brewed;
    }
}
