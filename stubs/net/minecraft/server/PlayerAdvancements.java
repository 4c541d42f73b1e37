// Stand-in for Minecraft 1.20.1's PlayerAdvancements: a player's granted advancements. It listens on each criterion
// not yet met; once all of an advancement's criteria are met the advancement is granted and announced in chat.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.critereon.AbstractCriterionTriggerInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerAdvancementManager.Advancement;
import net.minecraft.server.ServerAdvancementManager.Criterion;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Set<ResourceLocation> done = new HashSet<>();
    private final Map<ResourceLocation, Set<String>> met = new HashMap<>();
    /** Removes the listener of a criterion still waited on, by "advancement id/criterion name". */
    private final Map<String, Runnable> listening = new HashMap<>();

    public PlayerAdvancements(ServerAdvancementManager manager, ServerPlayer player) {
        this.player = player;
        for (Advancement advancement : manager.all()) {
            advancement.criteria().forEach((name, criterion) -> listen(advancement, name, criterion));
        }
    }

    private <T extends AbstractCriterionTriggerInstance> void listen(Advancement advancement, String name, Criterion<T> criterion) {
        CriterionTrigger.Listener<T> listener = new CriterionTrigger.Listener<>(criterion.instance(), p -> award(advancement, name));
        criterion.trigger().m_6467_(player, listener);
        listening.put(advancement.id() + "/" + name, () -> criterion.trigger().m_6468_(player, listener));
    }

    private void award(Advancement advancement, String criterion) {
        Runnable stop = listening.remove(advancement.id() + "/" + criterion);
        if (stop == null) {
            return;
        }
        stop.run();
        Set<String> got = met.computeIfAbsent(advancement.id(), id -> new HashSet<>());
        got.add(criterion);
        if (!got.containsAll(advancement.criteria().keySet())) {
            return;
        }
        done.add(advancement.id());
        if (advancement.announce()) {
            Component message = Component.m_237113_(player.getPlayerName() + " has made the advancement ["
                    + advancement.title().getString() + "]");
            player.f_8924_.m_6846_().m_11314_().forEach(p -> p.m_213846_(message));
        }
    }

    public boolean isDone(ResourceLocation id) {
        return done.contains(id);
    }

    /** Drops every listener, as a player leaving the server does. */
    public void stopListening() {
        listening.values().forEach(Runnable::run);
        listening.clear();
    }
}
