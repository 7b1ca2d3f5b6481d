// Stand-in for Mixin's CallbackInfo: the handle an injected callback may cancel; nothing is woven here, so no callback is ever given one.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    public void cancel() {}
}
