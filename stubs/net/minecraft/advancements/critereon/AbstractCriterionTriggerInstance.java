// Stand-in for Minecraft 1.20.1's AbstractCriterionTriggerInstance: a criterion's trigger id and player predicate.
package net.minecraft.advancements.critereon;

import net.minecraft.resources.ResourceLocation;

public abstract class AbstractCriterionTriggerInstance {
    private final ResourceLocation criterion;
    private final ContextAwarePredicate player;

    public AbstractCriterionTriggerInstance(ResourceLocation criterion, ContextAwarePredicate player) {
        this.criterion = criterion;
        this.player = player;
    }
}
