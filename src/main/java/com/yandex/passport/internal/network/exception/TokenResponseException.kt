package com.yandex.passport.internal.network.exception

/** The token endpoint refused the grant: [code] is its error, [message] its description. */
class TokenResponseException(val code: String, message: String?) : FailedResponseException(message ?: code)
