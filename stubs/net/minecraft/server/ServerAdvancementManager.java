// Stand-in for Minecraft 1.20.1's ServerAdvancementManager: the advancements read from data/<ns>/advancements,
// each criterion parsed through the trigger it names.
package net.minecraft.server;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.critereon.AbstractCriterionTriggerInstance;
import net.minecraft.advancements.critereon.DeserializationContext;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.DataResources;

public class ServerAdvancementManager {
    private final List<Advancement> advancements = new ArrayList<>();

    /** An advancement: its title, whether its grant goes to chat, and its criteria by name. */
    public record Advancement(ResourceLocation id, Component title, boolean announce, Map<String, Criterion<?>> criteria) {
    }

    /** A criterion: the trigger it names and the instance that trigger read from its conditions. */
    public record Criterion<T extends AbstractCriterionTriggerInstance>(CriterionTrigger<T> trigger, T instance) {
    }

    /** Reads every advancement; one naming an unknown trigger is skipped with an error on the console. */
    public void load(Consumer<String> console) {
        advancements.clear();
        DataResources.load("advancements").forEach((id, json) -> {
            JsonObject display = json.getAsJsonObject("display");
            JsonObject title = display.getAsJsonObject("title");
            Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
            for (Map.Entry<String, com.google.gson.JsonElement> e : json.getAsJsonObject("criteria").entrySet()) {
                JsonObject criterion = e.getValue().getAsJsonObject();
                ResourceLocation triggerId = new ResourceLocation(criterion.get("trigger").getAsString());
                CriterionTrigger<?> trigger = CriteriaTriggers.m_10584_(triggerId);
                if (trigger == null) {
                    console.accept("Couldn't load advancement " + id + ": unknown criterion trigger " + triggerId);
                    return;
                }
                JsonObject conditions = criterion.has("conditions") ? criterion.getAsJsonObject("conditions") : new JsonObject();
                criteria.put(e.getKey(), parse(trigger, conditions, id));
            }
            advancements.add(new Advancement(id, title.has("translate") ? Component.m_237115_(title.get("translate").getAsString())
                    : Component.m_237113_(title.get("text").getAsString()),
                    !display.has("announce_to_chat") || display.get("announce_to_chat").getAsBoolean(), criteria));
        });
    }

    private static <T extends AbstractCriterionTriggerInstance> Criterion<T> parse(CriterionTrigger<T> trigger, JsonObject conditions,
            ResourceLocation id) {
        return new Criterion<>(trigger, trigger.m_5868_(conditions, new DeserializationContext(id)));
    }

    public Collection<Advancement> all() {
        return advancements;
    }
}
