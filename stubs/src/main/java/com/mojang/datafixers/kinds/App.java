// Stand-in for DataFixerUpper's App: a value of type A inside a builder kind F (here only RecordCodecBuilder).
package com.mojang.datafixers.kinds;

public interface App<F, A> {
}
