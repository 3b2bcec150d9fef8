package serviceinfocallback

/** Opens the service information over the home container. */
interface ServiceInfoCallback {
    fun openServiceInfo()
}
