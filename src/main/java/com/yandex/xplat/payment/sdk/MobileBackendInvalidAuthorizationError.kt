package com.yandex.xplat.payment.sdk

/** The payer's OAuth token could not be exchanged or dropped for the mobile backend. */
class MobileBackendInvalidAuthorizationError(message: String) :
    ExternalConvertibleError(ExternalErrorKind.authorization, ExternalErrorTrigger.internal_sdk, null, null, message) {

    companion object {
        fun exchangeFailed(message: String?) = MobileBackendInvalidAuthorizationError("Failed to exchange the OAuth token: ${message.orEmpty()}")

        fun dropFailed(message: String?) = MobileBackendInvalidAuthorizationError("Failed to drop the OAuth token: ${message.orEmpty()}")
    }
}
