package sdkdata

import java.util.concurrent.atomic.AtomicReference

/** The last [SdkData], kept for the SDK's lifetime. */
class SdkDataCache {
    private val current = AtomicReference<SdkData?>(null)

    fun get(): SdkData? = current.get()

    fun put(data: SdkData) = current.set(data)
}
