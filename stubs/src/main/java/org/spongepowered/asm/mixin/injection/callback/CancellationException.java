// Stand-in for Mixin's CancellationException: thrown when a callback cancels a call that is not cancellable.
package org.spongepowered.asm.mixin.injection.callback;

public class CancellationException extends RuntimeException {
    public CancellationException(String message) { super(message); }
}
