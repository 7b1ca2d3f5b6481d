// Stand-in for DataFixerUpper's Products: grouped record-codec fields (one field, as the mod's loot modifier codecs use).
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public interface Products {
    final class P1<F, T1> {
        private final App<F, T1> t1;

        public P1(App<F, T1> t1) { this.t1 = t1; }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function<T1, R> function) {
            RecordCodecBuilder<?, T1> field = (RecordCodecBuilder<?, T1>) (App) t1;
            // instance is ignored; DataFixerUpper combines fields through it.
            return (App) new RecordCodecBuilder<Object, R>(json -> function.apply(field.decode(json)));
        }
    }
}
