/*
 * Completes handler's pending move result with null, then clears that result and the pending move.
 */
package ru.brarinor.flutter_yandex_mapkit.methods

internal class MapMethodHandlerMoveCleanup(private val handler: MapMethodHandler) : () -> Unit {
    override fun invoke() {
        handler.moveResult?.success(null)
        handler.moveResult = null
        handler.pendingMove = null
    }
}
