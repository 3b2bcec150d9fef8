package fe0

/** Tells the server which device a request comes from. */
interface DeviceInfoProvider
