package com.yandex.payment.sdk.core.data

import android.os.Parcelable
import com.yandex.xplat.common.YSError
import com.yandex.xplat.payment.sdk.ExternalConvertibleError
import com.yandex.xplat.payment.sdk.ExternalErrorKind
import kotlinx.parcelize.Parcelize

/** Why a payment, binding or backend call failed. */
@Parcelize
class PaymentKitError(
    val kind: Kind,
    val trigger: Trigger,
    val code: String?,
    val status: String?,
    override val message: String,
) : Exception(message), Parcelable {

    enum class Kind {
        unknown,
        internal_sdk,
        network,
        authorization,
        fail_3ds,
        not_enough_funds,
        expired_card,
        payment_cancelled,
        payment_timeout,
        restricted_card,
        transaction_not_permitted,
        limit_exceeded,
    }

    enum class Trigger {
        internal_sdk,
        mobile_backend,
        diehard,
        nspk,
    }

    companion object {
        /** Wraps any failure; a PaymentKitError passes through unchanged. */
        @JvmStatic
        fun from(error: Throwable): PaymentKitError = when (error) {
            is PaymentKitError -> error
            is ExternalConvertibleError -> PaymentKitError(
                if (error.kind == ExternalErrorKind.authorization_expired_token) Kind.authorization
                else Kind.values().firstOrNull { it.name == error.kind.name } ?: Kind.unknown,
                Trigger.valueOf(error.trigger.name),
                error.code?.toString(),
                null,
                error.message.orEmpty(),
            )
            else -> PaymentKitError(Kind.unknown, Trigger.internal_sdk, null, null, error.message ?: error.toString())
        }

        @JvmStatic
        fun fromError(error: Throwable): PaymentKitError = from(error)

        /** The PaymentKitError a core error carries, or one made from its message. */
        @JvmStatic
        fun fromYSError(error: YSError): PaymentKitError = from(error.inner ?: error)
    }
}

/** The outcome of a call that either gives a value or fails with a PaymentKitError. */
sealed class PaymentResult<out T> {
    data class Success<T>(val value: T) : PaymentResult<T>()
    data class Failure(val error: PaymentKitError) : PaymentResult<Nothing>()
}
