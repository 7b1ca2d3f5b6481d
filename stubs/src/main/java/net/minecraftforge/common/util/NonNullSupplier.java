// Stand-in for Forge's NonNullSupplier: a Supplier that never gives null (used by LazyOptional).
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullSupplier<T> {
    T get();
}
