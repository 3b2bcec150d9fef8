/*
 * Detects a flip of the device from face up to face down and back to face up using the gravity
 * sensor, and calls onRotated once per completed flip. bindToLifecycle registers the listener on
 * resume and removes it on pause, so samples only arrive while the owner is resumed.
 * onSensorChanged moves position, armed and flipped through a small state machine, and
 * lastTimestamp limits how long one flip may take.
 */
package com.yandex.bank.core.utils.sensors

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class RotationDetectorProvider(
    private val onRotated: () -> Unit,
    sensorManager: SensorManager,
    private val rotationRemoteConfig: RotationConfig
) : SensorEventListener {

    private val sensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)

    private val sensorManager: SensorManager = sensorManager

    private var flipped = false
    private var armed = false

    private var position: InitialPosition = InitialPosition.OFF
    /**
     * In FRONT this is never updated, so it holds the time of the last OFF sample, which is when
     * the face-up start was seen; the timeout counts from there.
     */
    private var lastTimestamp = System.currentTimeMillis()

    enum class InitialPosition {
        OFF, FRONT
    }

    fun bindToLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                sensorManager.registerListener(
                    this@RotationDetectorProvider,
                    sensor,
                    SensorManager.SENSOR_DELAY_GAME
                )
            }

            override fun onPause(owner: LifecycleOwner) {
                sensorManager.unregisterListener(this@RotationDetectorProvider, sensor)
            }
        })
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Gravity along the z axis: positive while the screen faces up
        val z = event.values[2]
        val currentTime = System.currentTimeMillis()
        val duration = currentTime - lastTimestamp
        // A flip that is not finished within rotationTimeoutMs resets the state, and the OFF
        // branch then handles this same sample. Example: timeout 2000, start at t=0, face down at
        // 1500, face up at 2500 gives no callback and starts a new attempt.
        if (position != InitialPosition.OFF && duration > rotationRemoteConfig.rotationTimeoutMs()) {
            position = InitialPosition.OFF
            flipped = false
            armed = false
        }
        when (position) {
            InitialPosition.OFF -> {
                // Only a strictly positive z starts an attempt; the sample that enters FRONT
                // returns at once and cannot also arm it.
                if (z > 0) {
                    position = InitialPosition.FRONT
                }
                lastTimestamp = System.currentTimeMillis()
                return
            }
            InitialPosition.FRONT -> {
                // Device must first turn face down, then back face up
                if (!armed && z < -rotationRemoteConfig.backThreshold()) {
                    armed = true
                } else if (armed && z > rotationRemoteConfig.frontThreshold()) {
                    flipped = true
                }
            }
        }
        // Example with both thresholds at 5: z 9.8 enters FRONT, a later -9.5 arms, and a later
        // 9.6 sets flipped, so this block resets everything and then calls onRotated.
        if (flipped && armed) {
            position = InitialPosition.OFF
            flipped = false
            armed = false
            System.currentTimeMillis()
            onRotated.invoke()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
