// Stand-in for Minecraft 1.20.1's CriterionTrigger: reads criterion instances and keeps their listeners.
package net.minecraft.advancements;

import com.google.gson.JsonObject;
import java.util.function.Consumer;
import net.minecraft.advancements.critereon.AbstractCriterionTriggerInstance;
import net.minecraft.advancements.critereon.DeserializationContext;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public interface CriterionTrigger<T extends AbstractCriterionTriggerInstance> {
    ResourceLocation m_7295_();

    T m_5868_(JsonObject json, DeserializationContext context);

    void m_6467_(ServerPlayer player, Listener<T> listener);

    void m_6468_(ServerPlayer player, Listener<T> listener);

    /** A criterion waiting on a player: its instance and what completing it does. */
    record Listener<T>(T instance, Consumer<ServerPlayer> onMet) {
        public void run(ServerPlayer player) {
            onMet.accept(player);
        }
    }
}
