package hostconfig

/** The backend hosts the pay SDK talks to. */
class HostConfig(val backendUrl: String)
