/*
 * Advancement trigger with id destructive_moon:blood_moon_survivor. All of its behaviour comes
 * from SimpleTrigger.
 */
package com.fentalin.destructive_moon.advancement;

import net.minecraft.resources.ResourceLocation;

public class BloodMoonSurvivorTrigger extends SimpleTrigger {
    public BloodMoonSurvivorTrigger() {
        super(new ResourceLocation("destructive_moon", "blood_moon_survivor"));
    }
}
