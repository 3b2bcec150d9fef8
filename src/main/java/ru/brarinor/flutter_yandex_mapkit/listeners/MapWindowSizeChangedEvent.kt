/*
 * Carries a new map window width and height and returns them as a payload map when invoked.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import kotlin.jvm.functions.Function0

internal class MapWindowSizeChangedEvent(
    private val newWidth: Int,
    private val newHeight: Int
) : Function0<Any?> {
    override fun invoke(): Any {
        return mapOf(
            "width" to newWidth,
            "height" to newHeight
        )
    }
}
