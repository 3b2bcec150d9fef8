package lifecycle

/** Hears the activity's lifecycle and also its window being attached and detached. */
interface ActivityLifecycleObserver : ActivityLifecycleListener {
    fun onAttach()
    fun onDetach()
}
