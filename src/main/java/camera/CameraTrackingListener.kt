package camera

/** Told when the map camera starts or stops following the user's location. */
interface CameraTrackingListener {
    fun onTrackingStarted()

    fun onTrackingStopped()
}
