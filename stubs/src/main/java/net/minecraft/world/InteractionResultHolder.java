// Stand-in for Minecraft's InteractionResultHolder: an InteractionResult with the resulting object (the held stack).
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) { this.result = result; this.object = object; }

    public InteractionResult getResult() { return result; }

    public T getObject() { return object; }

    public static <T> InteractionResultHolder<T> pass(T object) { return new InteractionResultHolder<>(InteractionResult.PASS, object); }

    public static <T> InteractionResultHolder<T> m_19092_(T object, boolean clientSide) { // sidedSuccess
        return new InteractionResultHolder<>(InteractionResult.m_19078_(clientSide), object);
    }
}
