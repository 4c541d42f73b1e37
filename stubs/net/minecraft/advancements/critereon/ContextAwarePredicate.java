// Stand-in for Minecraft 1.20.1's ContextAwarePredicate: the player predicate of a criterion (any player here).
package net.minecraft.advancements.critereon;

public class ContextAwarePredicate {
    public static final ContextAwarePredicate f_285567_ = new ContextAwarePredicate();
}
