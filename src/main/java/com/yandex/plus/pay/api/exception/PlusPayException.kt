package com.yandex.plus.pay.api.exception

import com.yandex.plus.pay.api.model.GooglePlayBuyResult

/** A failure of the pay SDK; the subclasses tell its kind. */
public open class PlusPayException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

public class PlusPayUnexpectedException(cause: Throwable?) : PlusPayException(cause?.message, cause)

public class PlusPayNetworkException(cause: Throwable?) : PlusPayException(cause?.message, cause)

public class PlusPayUnauthorizedException(cause: Throwable?) : PlusPayException(cause?.message, cause)

public class PlusPaySslException(cause: Throwable?) : PlusPayException(cause?.message, cause)

public class PlusPayParseException(cause: Throwable?) : PlusPayException(cause?.message, cause)

/** Google Play answered with a billing response [code]. */
public class PlusPayStoreException(public val code: Int, public val debugMessage: String?) :
    PlusPayException("Google Play billing error: code=$code, message=$debugMessage")

/** Google Play's purchase ended with [status] (a cancel, the store's or the receipt check's failure). */
public class PlusPayGooglePlayException(public val status: GooglePlayBuyResult.ErrorStatus) : PlusPayException("Google Play purchase: $status")

public enum class PlusPayGooglePlayErrorKind {
    CANCEL, CONNECTION_ERROR, BILLING_UNAVAILABLE, BILLING_INTERNAL_ERROR, PRODUCT_UNAVAILABLE, PURCHASE_UNSPECIFIED_STATE
}

/** Why the card payment service refused a payment. */
public enum class PlusPayTrustErrorKind {
    PAYMENT_TIMEOUT, BLACKLISTED, EXPIRED_CARD, USER_CANCELLED, RESTRICTED_CARD, FAIL_3DS, NOT_ENOUGH_FUNDS,
    INVALID_XRF_TOKEN, OPERATION_CANCELLED, AUTH_REJECT, TIMEOUT_NO_SUCCESS, TRANSACTION_NOT_PERMITTED,
    LIMIT_EXCEEDED, FAIL_PAYMENT_PARSING, UNEXPECTED
}

/** The payment's invoice failed with the backend's [reason]; [localizedMessage] is its text for the user. */
public class PlusPayPaymentException(public val reason: String?, localizedMessage: String?) : PlusPayException(localizedMessage ?: reason)
