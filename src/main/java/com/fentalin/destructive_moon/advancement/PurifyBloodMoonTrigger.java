/*
 * Advancement trigger with id destructive_moon:purify_blood_moon. All of its behaviour comes from
 * SimpleTrigger.
 */
package com.fentalin.destructive_moon.advancement;

import net.minecraft.resources.ResourceLocation;

public class PurifyBloodMoonTrigger extends SimpleTrigger {
    public PurifyBloodMoonTrigger() {
        super(new ResourceLocation("destructive_moon", "purify_blood_moon"));
    }
}
