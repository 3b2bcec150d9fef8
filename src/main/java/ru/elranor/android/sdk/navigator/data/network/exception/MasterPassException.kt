/*
 * Defines a sealed hierarchy of payment errors for card, account, purchase and 3DS steps, so a
 * when over MasterPassException can cover every case. Subclasses with a message pass it on to
 * Throwable; LinkAccountError and both objects have none.
 */
package ru.elranor.android.sdk.navigator.data.network.exception

sealed class MasterPassException(message: String? = null) : Throwable(message) {

    class GetCardsError(message: String?) : MasterPassException(message)
    class DeleteCardError(message: String?) : MasterPassException(message)
    class CheckAccountStatusError(message: String?) : MasterPassException(message)
    class RegisterCardError(message: String?) : MasterPassException(message)
    class ValidateTransactionError(message: String? = null) : MasterPassException(message)
    class PurchaseError(message: String? = null) : MasterPassException(message)
    class Validate3dsError(message: String? = null) : MasterPassException(message)
    class LinkAccountError : MasterPassException()
    /**
     * Being an object, this error is one shared instance, so its stack trace is the one captured
     * when it was first created.
     */
    object RequestTokenError : MasterPassException()
    object UserCancelled : MasterPassException()
}
