package com.yandex.plus.core.data.common

/** A solid colour (ARGB) or a list of gradients. */
public sealed class PlusColor : java.io.Serializable {

    public data class Color(val color: Int) : PlusColor() {
        val value: Int get() = color
    }

    public data class Gradient(val gradients: List<PlusGradient>) : PlusColor()
}
