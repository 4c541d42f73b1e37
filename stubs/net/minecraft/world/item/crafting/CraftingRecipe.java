// Stand-in for Minecraft 1.20.1's CraftingRecipe: a recipe of the crafting grid (its matching methods take the
// container type they are declared with; callers pass the crafting grid).
package net.minecraft.world.item.crafting;

import net.minecraft.world.Container;

public interface CraftingRecipe extends Recipe<Container> {
}
