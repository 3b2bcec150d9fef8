package remoteconfig

/** The SDK's remote settings as the transactions and savings screens see them; the SDK's RemoteConfig gives them. */
interface RemoteConfig2 {
    /** How long a savings account's opening is read at most, in milliseconds. */
    val pollingInterval: Long get() = 30_000L

    /** The wait between two reads of a savings account's opening, in milliseconds. */
    val pollingDelayMillis: Long get() = 500L
}
