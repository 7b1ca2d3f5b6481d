// Stand-in for Forge's ParallelDispatchEvent: a mod lifecycle event whose enqueued work runs after all its listeners.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/**
 * A throwing task leaves its future incomplete here. Forge's completes exceptionally.
 */
public class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> f = new CompletableFuture<>();
        work.add(() -> {
            task.run();
            f.complete(null);
        });
        return f;
    }

    /** Host: runs the work the listeners enqueued, in order (ModLoader calls it after posting). */
    public void runEnqueuedWork() {
        List<Runnable> todo = new ArrayList<>(work);
        work.clear();
        todo.forEach(Runnable::run);
    }
}
