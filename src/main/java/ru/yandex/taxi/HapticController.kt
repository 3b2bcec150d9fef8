/*
 * Plays a short tick vibration, dropping requests that arrive within 100 ms of the last accepted
 * one. The system vibrator is looked up on the first call and kept in a shared field. Each Effect
 * builds its VibrationEffect on first request and caches it, choosing either an amplitude waveform
 * or a fallback timing shape. playTick calls vibrate only on API 26+ and only when the device has
 * amplitude control.
 */
package ru.yandex.taxi

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

object HapticController {

    enum class Effect(
        private val timings: LongArray,
        private val amplitudes: IntArray,
        val fallbackTimings: LongArray
    ) {
        CLICK(
            timings = longArrayOf(6),
            amplitudes = intArrayOf(150),
            fallbackTimings = longArrayOf(100L)
        ),
        TICK(
            timings = longArrayOf(6),
            amplitudes = intArrayOf(100),
            fallbackTimings = longArrayOf(100L)
        ),
        SELECT(
            timings = longArrayOf(10),
            amplitudes = intArrayOf(55),
            fallbackTimings = longArrayOf(50L)
        );

        /**
         * Set once per enum constant, so the hasAmplitudeControl passed on the first call decides
         * the effect for every later call.
         */
        private var vibrationEffect: VibrationEffect? = null

        fun getVibrationEffect(hasAmplitudeControl: Boolean): VibrationEffect {
            if (vibrationEffect == null) {
                vibrationEffect = if (hasAmplitudeControl) {
                    // A repeat index of -1 plays the waveform once without looping.
                    VibrationEffect.createWaveform(timings, amplitudes, -1)
                } else if (fallbackTimings.size == 1) {
                    // Here -1 is the amplitude argument, which selects the device's default
                    // amplitude.
                    VibrationEffect.createOneShot(fallbackTimings[0], -1)
                } else {
                    VibrationEffect.createWaveform(fallbackTimings, -1)
                }
            }
            return vibrationEffect!!
        }
    }

    @JvmField
    var lastVibrationTime: Long = -1

    @JvmField
    var vibrator: Vibrator? = null

    @JvmStatic
    fun playTick(context: Context) {
        val effect = Effect.TICK
        if (vibrator == null) {
            vibrator = if (Build.VERSION.SDK_INT >= 31) {
                val vibratorManager: VibratorManager =
                    context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                vibratorManager.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
        }
        // When there is no vibrator hardware, nothing below runs, including the timestamp update.
        val defaultVibrator = if (vibrator != null && vibrator!!.hasVibrator()) vibrator else null
        if (defaultVibrator != null) {
            val now = System.currentTimeMillis()
            val limiter = 100L
            // Skip vibrations requested less than 100 ms after the previous one
            val frequent = lastVibrationTime != -1L && (now - lastVibrationTime) - limiter < 0
            if (!frequent) {
                lastVibrationTime = now
            }
            if (!frequent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val hasAmplitudeControl = defaultVibrator.hasAmplitudeControl()
                // Devices without amplitude control get no vibration from this method.
                if (hasAmplitudeControl) {
                    val vibrationEffect = effect.getVibrationEffect(hasAmplitudeControl)
                    defaultVibrator.vibrate(vibrationEffect)
                }
            }
        }
    }
}
