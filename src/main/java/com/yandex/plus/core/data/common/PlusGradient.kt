/*
 * Describes gradient stops, with colours and positions kept in separate lists, in two shapes: a
 * linear gradient, which adds an angle, and a radial one, which adds nothing.
 */
package com.yandex.plus.core.data.common

/** Gradient stops: ARGB colours and their positions from 0 to 1. */
public sealed class PlusGradient : java.io.Serializable {
    /**
     * Nullable on its own, while positions is always present.
     */
    public abstract val colors: List<Long>?
    public abstract val positions: List<Double>

    public data class Linear(
        override val colors: List<Long>?,
        override val positions: List<Double>,
        val angle: Double,
    ) : PlusGradient()

    public data class Radial(
        override val colors: List<Long>?,
        override val positions: List<Double>,
    ) : PlusGradient()
}
