// Stand-in for Forge's NonNullFunction: a Function of a non-null value (used by LazyOptional.map).
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullFunction<T, R> {
    R apply(T t);
}
