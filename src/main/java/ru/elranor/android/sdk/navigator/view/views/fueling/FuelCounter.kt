/*
 * Animates displayed fuel cost and volume towards target values on a coroutine launched in the
 * given scope. costCounterStart records the targets, cancels any running job and starts a loop.
 * Each pass of the loop raises both counters by a fixed step and reports the current pair to the
 * callback.
 */
package ru.elranor.android.sdk.navigator.view.views.fueling

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.min

internal class FuelCounter(
    private val scope: CoroutineScope
) {

    /**
     * Each 50 ms tick adds 0.15 to cost and 9.5 to volume, so a target cost of 0.4 shows 0.15,
     * 0.3, then 0.4 after min clamps it.
     */
    private val tickDelay: Long = 50
    private val costStep: Double = 0.15
    private val volumeStep: Double = 9.5

    /**
     * The counters are never reset, so a later call resumes from the current values, and a target
     * below them produces no updates at all.
     */
    private var cost = 0.0
    private var targetCost = 0.0

    private var volume = 0.0
    private var targetVolume = 0.0

    internal var job: Job? = null

    fun costCounterStart(
        targetCost: Double,
        targetVolume: Double,
        onUpdate: (litres: Double, amount: Double) -> Unit
    ) {
        // NaN targets return before the cancel, so a running job keeps counting towards its
        // previous targets.
        if (targetCost.isNaN() || targetVolume.isNaN()) return

        job?.cancel()

        this.targetVolume = targetVolume
        this.targetCost = targetCost

        start { onUpdate(volume, cost) }
    }

    private fun start(onChanged: () -> Unit) {
        job?.cancel()
        job = scope.launch {
            // Steps both counters towards their targets every tick; any failure just stops counting
            runCatching {
                // Runs until both counters equal their targets exactly, which the min clamping
                // guarantees; onChanged fires once per tick, including the final one.
                while (cost < targetCost || volume < targetVolume) {
                    if (cost < targetCost) {
                        cost = min(targetCost, cost + costStep)
                    }

                    if (volume < targetVolume) {
                        volume = min(targetVolume, volume + volumeStep)
                    }

                    onChanged()
                    delay(tickDelay)
                }
            }
        }
    }

}
