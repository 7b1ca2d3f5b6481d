// Stand-in for DataFixerUpper's Either: holds a left or a right value.
package com.mojang.datafixers.util;

import java.util.Optional;
import java.util.function.Function;

public abstract class Either<L, R> {
    private Either() { }

    public abstract <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r);

    public Optional<L> left() { return map(Optional::of, r -> Optional.empty()); }

    public static <L, R> Either<L, R> left(L value) {
        // Unlike DataFixerUpper, there is no equals or hashCode here, so two lefts holding equal
        // values are unequal.
        return new Either<>() {
            public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) { return l.apply(value); }
            public String toString() { return "Left[" + value + "]"; }
        };
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>() {
            public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) { return r.apply(value); }
            public String toString() { return "Right[" + value + "]"; }
        };
    }
}
