package timeouts

/** How long the payment screens wait. */
internal object PaymentTimeouts {
    /** For the 3-D Secure page to load. */
    const val confirmationTimeoutMs: Long = 30_000L
}
