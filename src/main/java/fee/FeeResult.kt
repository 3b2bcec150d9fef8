package fee

/** What the server asks for transferring an amount: the fee of its offer, or the limit the amount breaks. */
sealed interface FeeResult {
    data class Fee(val offerId: String, val fee: String?) : FeeResult
    data class LimitViolation(val reason: String) : FeeResult
}
