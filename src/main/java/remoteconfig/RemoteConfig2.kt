package remoteconfig

/** The SDK's remote settings as the transactions screens see them; the SDK's RemoteConfig gives them. */
interface RemoteConfig2
