/*
 * Advancement trigger with id destructive_moon:super_blood_moon_kill. All of its behaviour comes
 * from SimpleTrigger.
 */
package com.fentalin.destructive_moon.advancement;

import net.minecraft.resources.ResourceLocation;

public class SuperBloodMoonKillTrigger extends SimpleTrigger {
    public SuperBloodMoonKillTrigger() {
        super(new ResourceLocation("destructive_moon", "super_blood_moon_kill"));
    }
}
