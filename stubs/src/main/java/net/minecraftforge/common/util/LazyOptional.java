// Stand-in for Forge's LazyOptional: a capability value resolved once from its supplier, or empty.
package net.minecraftforge.common.util;

import java.util.Objects;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final NonNullSupplier<T> supplier;
    private T resolved;

    private LazyOptional(NonNullSupplier<T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) { return supplier == null ? empty() : new LazyOptional<>(supplier); }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    /**
     * Resolution takes no lock, unlike Forge's, which resolves the supplier under a lock, so two
     * threads can both call the supplier here.
     */
    private T value() {
        if (supplier == null) return null;
        if (resolved == null) resolved = Objects.requireNonNull(supplier.get(), "Supplier should not return null value");
        return resolved;
    }

    public boolean isPresent() { return value() != null; }

    public void ifPresent(NonNullConsumer<? super T> consumer) {
        T v = value();
        if (v != null) consumer.accept(v);
    }

    public <U> LazyOptional<U> map(NonNullFunction<? super T, ? extends U> mapper) {
        T v = value();
        return v == null ? empty() : of(() -> mapper.apply(v));
    }

    public T orElse(T other) {
        T v = value();
        return v != null ? v : other;
    }

    public T orElseGet(NonNullSupplier<? extends T> other) {
        T v = value();
        return v != null ? v : other.get();
    }
}
