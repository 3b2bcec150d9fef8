package device

/** The analytics SDK's ids of this installation. */
data class DeviceIdentity(val uuid: String, val deviceId: String)
