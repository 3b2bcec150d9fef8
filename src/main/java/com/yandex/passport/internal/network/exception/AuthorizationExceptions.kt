package com.yandex.passport.internal.network.exception

/** The backend wants the captcha at [captchaUrl] solved before it checks the password on [trackId]. */
class CaptchaRequiredException(val captchaUrl: String, val trackId: String) : FailedResponseException("captcha.required")

/** The account signs in with a one-time password ([authMethod]) on [trackId]. */
class OtpRequiredException(val authMethod: String, val trackId: String) : FailedResponseException("otp.required")

/** The one-time password given on [trackId] was wrong or empty. */
class InvalidTotpException(val authMethod: String, val trackId: String) : FailedResponseException("otp.invalid")
