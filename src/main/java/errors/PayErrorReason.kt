package errors

/** Why a pay SDK call failed, carried as the cause of its exception. */
internal sealed class PayErrorReason(cause: Throwable) : Exception(cause.message, cause) {
    class Unexpected(cause: Throwable) : PayErrorReason(cause)
}
