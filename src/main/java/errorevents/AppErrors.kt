/*
 * Models the SDK's self-reported errors as a message and an optional cause.
 */
package errorevents

/**
 * Faults the SDK reports about itself.
 */
sealed class AppErrors(val message: String, val cause: Throwable?) {

    /**
     * isLocal picks the word local or remote in the message.
     */
    class RemoteConfigParseFailed(key: String, json: String?, isLocal: Boolean, cause: Throwable) : AppErrors(
        "Cannot parse ${if (isLocal) "local" else "remote"} config value $key: $json",
        cause
    )
}
