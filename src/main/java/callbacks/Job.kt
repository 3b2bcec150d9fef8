package callbacks

/** Told whether a piece of work, such as a chat's update, went through. */
interface Job {
    fun onSuccess()
    fun onFailure()
}
