// Stand-in for DataFixerUpper's Applicative: the builder kind that Products.P1.apply combines fields in.
package com.mojang.datafixers.kinds;

public interface Applicative<F, Mu> {
}
