package banksdk

/** The host activity's side of the bank SDK's sign-in. */
interface SdkActivityCallbacks {
    val isTablet: Boolean

    fun onNeedAuthorize(resultListener: ResultListener)

    fun onAuthorizeCancelled(resultListener: ResultListener)
}

/** Told whether the host's sign-in succeeded. */
interface ResultListener {
    fun onSuccess()

    fun onFailure(error: Throwable)
}
