// Stand-in for Minecraft 1.20.1's SimpleCriterionTrigger: a criterion trigger with per-player listeners; firing
// it completes the criteria whose instance passes the predicate.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Every parsed instance gets the any-player predicate and the JSON "player" field is ignored,
 * unlike Minecraft, which reads that field when it builds a criterion instance.
 */
public abstract class SimpleCriterionTrigger<T extends AbstractCriterionTriggerInstance> implements CriterionTrigger<T> {
    private final Map<ServerPlayer, List<Listener<T>>> listeners = new HashMap<>();

    public abstract ResourceLocation m_7295_();

    protected abstract T m_7214_(JsonObject json, ContextAwarePredicate player, DeserializationContext context);

    @Override
    public final T m_5868_(JsonObject json, DeserializationContext context) {
        return m_7214_(json, ContextAwarePredicate.f_285567_, context);
    }

    @Override
    public void m_6467_(ServerPlayer player, Listener<T> listener) {
        listeners.computeIfAbsent(player, p -> new ArrayList<>()).add(listener);
    }

    @Override
    public void m_6468_(ServerPlayer player, Listener<T> listener) {
        List<Listener<T>> list = listeners.get(player);
        if (list != null) {
            list.remove(listener);
        }
    }

    protected void m_66234_(ServerPlayer player, Predicate<T> predicate) {
        List<Listener<T>> list = listeners.get(player);
        if (list == null) {
            return;
        }
        for (Listener<T> listener : new ArrayList<>(list)) {
            if (predicate.test(listener.instance())) {
                listener.run(player);
            }
        }
    }
}
