package navigation

/** What Google Pay hands back for a payment (PaymentFlow.results): the card token and its network. */
data class GooglePayToken(val token: String, val network: String)
