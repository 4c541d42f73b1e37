// Stand-in for Forge's FMLClientSetupEvent: mod-bus setup event posted only on the physical client.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
}
