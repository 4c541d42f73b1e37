// Stand-in for Forge's FMLCommonSetupEvent: mod-bus setup event; enqueued work runs after every listener.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final Consumer<Runnable> workQueue;

    /** @param workQueue receives the enqueued work; the loader runs it after the post */
    public FMLCommonSetupEvent(Consumer<Runnable> workQueue) {
        this.workQueue = workQueue;
    }

    /** The future completes when the work ran (exceptionally if it threw; the throw also fails the load). */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        workQueue.accept(() -> {
            try {
                work.run();
                done.complete(null);
            } catch (RuntimeException | Error e) {
                done.completeExceptionally(e);
                throw e;
            }
        });
        return done;
    }
}
