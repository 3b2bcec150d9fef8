package sdk

/** Hears the host activity of an SDK component being attached, detached, stopped and destroyed. */
interface PlusSdkComponentLifecycleListener {
    fun onAttach()
    fun onDetach()
    fun onStop()
    fun onDestroy()
}
