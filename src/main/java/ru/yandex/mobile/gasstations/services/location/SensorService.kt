/*
 * Turns the values of each sensor event, read as a rotation vector, into a heading in degrees. It
 * passes that heading to every AzimuthListener registered through ObserverList.
 */
package ru.yandex.mobile.gasstations.services.location

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import ru.elranor.android.sdk.navigator.utils.ObserverList

/** Told the device's heading, in degrees from north. */
interface AzimuthListener {
    fun onAzimuthChanged(azimuth: Float)
}

internal class SensorService(val context: Context) : ObserverList<AzimuthListener>(), SensorEventListener {

    fun register(listener: AzimuthListener) = add(listener)

    fun unregister(listener: AzimuthListener) = remove(listener)

    override fun onSensorChanged(event: SensorEvent) {
        val rotationMatrix = FloatArray(9)

        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
        val angels = FloatArray(3)
        SensorManager.getOrientation(rotationMatrix, angels)
        // Index 0 of the orientation array is the azimuth in radians, from -π to π, so yaw falls
        // between -180 and 180; for example, π/2 becomes 90.
        val yaw = Math.toDegrees(angels[0].toDouble()).toFloat()

        notifyObservers { rawLocationListener -> rawLocationListener.onAzimuthChanged(yaw) }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
}
