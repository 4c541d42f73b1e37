// Stand-in for Forge's BuildCreativeModeTabContentsEvent: mod-bus event posted for each registered creative tab.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
}
