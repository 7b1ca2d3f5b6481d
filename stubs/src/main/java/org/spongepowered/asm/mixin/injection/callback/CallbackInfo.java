// Stand-in for Mixin's CallbackInfo: the handle an injected callback gets; cancelling makes the target method return at once.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private final String name;
    private final boolean cancellable;
    private boolean cancelled;

    public CallbackInfo(String name, boolean cancellable) {
        this.name = name;
        this.cancellable = cancellable;
    }

    public boolean isCancelled() { return cancelled; }

    public void cancel() {
        if (!cancellable) throw new CancellationException(String.format("The call %s is not cancellable.", name));
        cancelled = true;
    }
}
