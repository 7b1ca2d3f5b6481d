// Stand-in for Forge's NonNullConsumer: a Consumer of a non-null value (used by LazyOptional).
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullConsumer<T> {
    void accept(T t);
}
