/*
 * Writes diagnostics of the media billing calls to the logger, each method composing one message
 * from its arguments. Every method logs at error level, with a tag for the flow: OFFERS for offers
 * and user status, NATIVE_PAYMENT for submits, IN_APP_PAYMENT for receipts.
 */
package diagnostic

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.internal.log.PayCoreLogTag

/** Diagnostics of the media billing backend's answers: failed and empty ones go to the log as errors. */
internal class SubscriptionsApiDiagnostic(private val logger: Logger) {

    fun reportError(message: String, productTarget: String, cause: Throwable?) =
        logger.error(PayCoreLogTag.OFFERS, "Offers of $productTarget failed: $message", cause)

    /**
     * orEmpty turns a null errorText into nothing, so for a target "plus" the message ends "No
     * offers for plus: " and never prints "null".
     */
    fun reportEmptyOffers(errorText: String?, productTarget: String) =
        logger.error(PayCoreLogTag.OFFERS, "No offers for $productTarget: ${errorText.orEmpty()}")

    fun sendGetUserStatusRequestError(message: String, cause: Throwable?) =
        logger.error(PayCoreLogTag.OFFERS, "User status failed: $message", cause)

    fun onSubmitError(message: String, cause: Throwable?) =
        logger.error(PayCoreLogTag.NATIVE_PAYMENT, "Submit failed: $message", cause)

    /**
     * A null paymentId prints as the word null inside the brackets, since string templates print
     * null as text.
     */
    fun onSubmitSuccess(paymentId: String?, productId: String, paymentMethodId: String) =
        logger.error(PayCoreLogTag.NATIVE_PAYMENT, "Submit of $productId with $paymentMethodId ($paymentId) succeeded without an invoice")

    fun onSubmitFail(paymentId: String?, productId: String, paymentMethodId: String) =
        logger.error(PayCoreLogTag.NATIVE_PAYMENT, "Submit of $productId with $paymentMethodId ($paymentId) refused")

    fun onSubmitUnknown(paymentId: String?, productId: String, paymentMethodId: String, status: String) =
        logger.error(PayCoreLogTag.NATIVE_PAYMENT, "Submit of $productId with $paymentMethodId ($paymentId) ended $status")

    /**
     * The throwable goes to the logger as its own argument, not into the message text.
     */
    fun reportSubmitError(operationId: String?, error: Throwable) =
        logger.error(PayCoreLogTag.IN_APP_PAYMENT, "Receipt submit ($operationId) failed", error)

    /**
     * The purchase token goes through orEmpty, so a null token prints as nothing, but a null
     * operationId prints as null.
     */
    fun reportMissingInvoice(operationId: String?, googleProductId: String, googlePurchaseToken: String?) =
        logger.error(PayCoreLogTag.IN_APP_PAYMENT, "Receipt of $googleProductId ($operationId, ${googlePurchaseToken.orEmpty()}) taken without an invoice")

    fun reportSubmitFail(operationId: String?, invoiceId: String?) =
        logger.error(PayCoreLogTag.IN_APP_PAYMENT, "Receipt ($operationId, invoice $invoiceId) refused")

    /**
     * source is put into the message as it is, after "ended".
     */
    fun reportUnexpectedStatus(operationId: String?, googleProductId: String, source: String) =
        logger.error(PayCoreLogTag.IN_APP_PAYMENT, "Receipt of $googleProductId ($operationId) ended $source")
}
