package serviceinfodata

import serviceinfo.DeviceIds

/** A view whose ids the service information screen shows; null when it has none. */
interface ServiceInfoProvider {
    fun getServiceInfo(): DeviceIds?
}
