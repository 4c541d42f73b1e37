// Stand-in for Minecraft 1.20.1's CraftingBookCategory.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    MISC
}
