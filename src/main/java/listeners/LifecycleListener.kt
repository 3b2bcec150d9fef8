package listeners

/** Told when the activity that hosts the map starts and stops. */
interface LifecycleListener {
    fun onStart()
    fun onStop()
}
