/*
 * Defines the exceptions the SDK raises or returns inside Result. All but
 * PassportRuntimeUnknownException extend PassportException, which extends Exception. Several build
 * their message from their arguments, so the message shows the uid, environment or method
 * involved.
 */
package com.yandex.passport.api.exception

import com.yandex.passport.api.PassportEnvironment
import com.yandex.passport.api.PassportUid

open class PassportException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

open class PassportRuntimeUnknownException(message: String? = null, cause: Throwable? = null) :
    RuntimeException(message, cause) {
    /**
     * Uses the cause's message as its own. A cause with no message leaves it null.
     */
    constructor(cause: Throwable) : this(cause.message, cause)
}

/**
 * With no uid, the message reads "Account with uid null not found", because the null uid's value
 * interpolates as null.
 */
class PassportAccountNotFoundException(val uid: PassportUid? = null) :
    PassportException("Account with uid ${uid?.value} not found")

class PassportAccountNotAuthorizedException(val uid: PassportUid? = null) :
    PassportException("Account with uid ${uid?.value} not authorized")

/**
 * Takes its message from the cause, so the message is null when the cause or its message is null.
 */
class PassportIOException(cause: Throwable? = null) : PassportException(cause?.message, cause)

open class PassportFailedResponseException(message: String) : PassportException(message)

class PassportCredentialsNotFoundException(val environment: PassportEnvironment) :
    PassportException("No credentials for environment ${environment.integer}")

class PassportActionForbiddenException : PassportException("Action forbidden")

/**
 * Passing null explicitly drops the default message.
 */
class PassportLoginException(message: String? = "Login failed") : PassportException(message)

class PassportDeprecatedApiUsageException(method: String) : PassportException("Deprecated api usage: $method")

/** An account was asked to sync more often than its interval allows. */
class PassportSyncLimitExceededException : PassportException("Too many sync requests")

class PassportAutoLoginImpossibleException(message: String) : PassportException(message)

/** Auto-login may succeed if tried again (the saved credentials could not be read this time). */
class PassportAutoLoginRetryRequiredException(message: String? = null) : PassportException(message)

/** A flow ended with [hostData] for the host application to handle. */
class PassportHostProcessedException(val hostData: String) : PassportException(hostData) {
    companion object {
        fun from(hostData: String) = PassportHostProcessedException(hostData)

        /**
         * Falls back to the exception's toString when its message is null.
         */
        fun asHostException(exception: Throwable) = PassportHostProcessedException(exception.message ?: exception.toString())

        /**
         * Joins the errors' codes with the default ", " separator, so codes a and b give "a, b".
         */
        fun fromErrors(errors: List<com.yandex.passport.sloth.SlothError>) = PassportHostProcessedException(errors.joinToString { it.code })
    }
}
