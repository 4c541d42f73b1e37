/*
 * Base for condition-free advancement triggers. Each subclass only supplies a fixed id. An
 * advancement's JSON is turned into a TriggerInstance that carries just that id and the player
 * predicate, and trigger(player) passes a predicate that accepts every instance.
 */
package com.fentalin.destructive_moon.advancement;

import com.google.gson.JsonObject;

import net.minecraft.advancements.critereon.AbstractCriterionTriggerInstance;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.DeserializationContext;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleTrigger extends SimpleCriterionTrigger<SimpleTrigger.TriggerInstance> {
    /**
     * Both m_7295_ and each deserialized TriggerInstance use this id, so the two always match.
     */
    private final ResourceLocation id;

    protected SimpleTrigger(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public ResourceLocation m_7295_() {
        return this.id;
    }

    /**
     * The lambda returns true for every instance, so the trigger adds no conditions of its own.
     */
    public void trigger(ServerPlayer player) {
        this.m_66234_(player, instance -> true);
    }

    /**
     * The json and context arguments are not read. Extra fields in an advancement's conditions are
     * ignored, and each instance gets this trigger's id.
     */
    @Override
    protected TriggerInstance m_7214_(JsonObject json, ContextAwarePredicate player, DeserializationContext context) {
        return new TriggerInstance(this.id, player);
    }

    /**
     * Has no fields beyond those of its parent, because the triggers carry no conditions.
     */
    public static class TriggerInstance extends AbstractCriterionTriggerInstance {
        public TriggerInstance(ResourceLocation trigger, ContextAwarePredicate player) {
            super(trigger, player);
        }
    }
}
