package silentpayment

/** What the silent payment screen says of the purchase while it is paid. */
internal data class SilentPaymentLoadingContent(
    val title: String,
    val offerName: String?,
    val firstPayment: String?,
    val nextPayment: String?,
    val footer: String?,
)

/** The silent payment screen's state. */
internal sealed interface SilentPaymentState {
    object Loading : SilentPaymentState
    object Hidden : SilentPaymentState
    data class Content(val loadingContent: SilentPaymentLoadingContent) : SilentPaymentState
    data class Error(
        val errorText: String?,
        val isPaymentAuthorizationInProgress: Boolean,
        val loadingContent: SilentPaymentLoadingContent,
    ) : SilentPaymentState
}
