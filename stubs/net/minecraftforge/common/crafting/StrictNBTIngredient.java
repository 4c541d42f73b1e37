// Stand-in for Forge 47's StrictNBTIngredient: matches one item with exactly the given NBT.
package net.minecraftforge.common.crafting;

import java.util.Objects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public class StrictNBTIngredient extends Ingredient {
    private final ItemStack stack;

    protected StrictNBTIngredient(ItemStack stack) {
        super(stack.m_41720_());
        this.stack = stack;
    }

    public static StrictNBTIngredient of(ItemStack stack) {
        return new StrictNBTIngredient(stack);
    }

    @Override
    public boolean test(ItemStack input) {
        // Compares the stacks' own tags with Objects.equals, while Forge's test also compares
        // damage values and compares share tags.
        return input != null && input.m_41720_() == stack.m_41720_() && Objects.equals(input.m_41783_(), stack.m_41783_());
    }
}
