// Stand-in for Forge's eventbus IEventBus: subscribe handlers and post events to them.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** An instance subscribes its non-static @SubscribeEvent methods, a Class its static ones. */
    void register(Object target);

    /** Subscribes a one-event handler; the event type is its parameter type. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Delivers the event to every listener of its type or a supertype; true when it ended cancelled. */
    boolean post(Event event);
}
