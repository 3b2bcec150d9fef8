package silentpayment

/** A started payment of a composite offer. */
interface SilentPaymentSession
