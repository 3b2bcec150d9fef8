package lifecycle

/** Hears the lifecycle of the activity that shows the SDK's views. */
interface ActivityLifecycleListener {
    fun onCreate()
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
}
