package deeplinks

/** Where a transfer form's button or sheet row leads. */
sealed interface TransferDeeplink {
    sealed interface Transfers : TransferDeeplink {
        object Source : Transfers
        object Self : Transfers
        object Other : Transfers
    }

    object Phone : TransferDeeplink
    object Account : TransferDeeplink
    object Card : TransferDeeplink
    object Sbp : TransferDeeplink
    data class Url(val url: String) : TransferDeeplink
}
