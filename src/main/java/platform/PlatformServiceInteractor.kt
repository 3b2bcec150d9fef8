package platform

/** Whether the platform's store services (Google Play) can be used on this device. */
internal fun interface PlatformServiceInteractor {
    fun isAvailable(): Boolean
}
