/*
 * Implements the limited Passport API on top of a base implementation: members of KPassportApi
 * that are not overridden here are delegated to baseApiImpl. Each overridden method first calls
 * onApiCall on the base, then runs one request through the base's request dispatcher (or, for the
 * context-based auto-login, through KAutoLoginClientHelper) and returns its Result unchanged.
 * RuntimeExceptions are reported through the base both when they come back as a failed Result and
 * when they are thrown. Thrown ones are rethrown after reporting.
 */
package com.yandex.passport.internal.impl

import android.content.Context
import com.yandex.passport.api.KPassportApi
import com.yandex.passport.api.PassportAccount
import com.yandex.passport.api.PassportAutoLoginProperties
import com.yandex.passport.api.PassportAutoLoginResult
import com.yandex.passport.api.PassportUserCredentials
import com.yandex.passport.api.exception.PassportAccountNotAuthorizedException
import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.api.exception.PassportAutoLoginImpossibleException
import com.yandex.passport.api.exception.PassportFailedResponseException
import com.yandex.passport.api.exception.PassportIOException
import com.yandex.passport.api.limited.KPassportIntentFactory
import com.yandex.passport.api.limited.KPassportLimitedApi
import com.yandex.passport.internal.autologin.KAutoLoginClientHelper
import com.yandex.passport.internal.entities.UserCredentials
import com.yandex.passport.internal.methods.PassportMethod
import com.yandex.passport.internal.methods.requester.requestMethodOnDefault
import com.yandex.passport.internal.properties.AutoLoginProperties

class KPassportLimitedApiImpl(
    val baseApiImpl: KPassportApiImpl
) : KPassportLimitedApi, KPassportApi by baseApiImpl {

    /**
     * Built on first access only, from the base's application context; Kotlin's default lazy is
     * synchronized, so concurrent first reads share one instance.
     */
    override val intentFactory: KPassportIntentFactory by lazy { IntentFactory(baseApiImpl.applicationContext) }

    override suspend fun setAutoLoginFromSmartlockDisabled(disabled: Boolean): Result<Unit> {
        // Runs before the try block, so onApiCall happens even when the request later fails, and
        // anything it throws is not reported here.
        baseApiImpl.onApiCall()
        try {
            val api = baseApiImpl.requestDispatcher
            // Unlike the tryAutoLogin and authorizeByUserCredentials requests, no exception
            // classes are passed here.
            val result = api.requestMethodOnDefault(PassportMethod.SetAutoLoginFromSmartlockDisabled(disabled))
            // Failed results are reported as well, not only thrown exceptions
            val error = result.exceptionOrNull()
            // A failure that is not a RuntimeException is returned without being reported.
            if (error is RuntimeException) {
                baseApiImpl.reportException(error)
            }
            return result
        } catch (e: RuntimeException) {
            baseApiImpl.reportException(e)
            // Coroutine cancellation surfaces as CancellationException, which is a
            // RuntimeException, so it is reported too before being rethrown.
            throw e
        }
    }

    override suspend fun tryAutoLogin(properties: PassportAutoLoginProperties): Result<PassportAccount> {
        baseApiImpl.onApiCall()
        try {
            val api = baseApiImpl.requestDispatcher
            // The public properties are converted to the internal AutoLoginProperties before the
            // request is built.
            val result = api.requestMethodOnDefault(
                PassportMethod.TryAutoLogin(AutoLoginProperties.from(properties)),
                PassportAutoLoginImpossibleException::class
            )
            val error = result.exceptionOrNull()
            if (error is RuntimeException) {
                baseApiImpl.reportException(error)
            }
            return result
        } catch (e: RuntimeException) {
            baseApiImpl.reportException(e)
            throw e
        }
    }

    override suspend fun isAutoLoginFromSmartlockDisabled(): Result<Boolean> {
        baseApiImpl.onApiCall()
        try {
            val api = baseApiImpl.requestDispatcher
            val result = api.requestMethodOnDefault(PassportMethod.IsAutoLoginFromSmartlockDisabled)
            val error = result.exceptionOrNull()
            if (error is RuntimeException) {
                baseApiImpl.reportException(error)
            }
            return result
        } catch (e: RuntimeException) {
            baseApiImpl.reportException(e)
            throw e
        }
    }

    override suspend fun tryAutoLogin(
        context: Context,
        properties: PassportAutoLoginProperties
    ): Result<PassportAutoLoginResult> {
        baseApiImpl.onApiCall()
        try {
            // A new helper is created on every call; it gets this limited API and the base's
            // context, while the caller's context goes to tryAutoLogin itself.
            val autoLoginHelper = KAutoLoginClientHelper(this, baseApiImpl.context)
            val result = autoLoginHelper.tryAutoLogin(context, properties)
            val error = result.exceptionOrNull()
            if (error is RuntimeException) {
                baseApiImpl.reportException(error)
            }
            return result
        } catch (e: RuntimeException) {
            baseApiImpl.reportException(e)
            throw e
        }
    }

    override suspend fun authorizeByUserCredentials(credentials: PassportUserCredentials): Result<PassportAccount> {
        baseApiImpl.onApiCall()
        try {
            val api = baseApiImpl.requestDispatcher
            // Four exception classes are passed here, the most of any request in this class.
            val result = api.requestMethodOnDefault(
                PassportMethod.AuthorizeByUserCredentials(UserCredentials.from(credentials)),
                PassportAccountNotFoundException::class,
                PassportAccountNotAuthorizedException::class,
                PassportFailedResponseException::class,
                PassportIOException::class
            )
            val error = result.exceptionOrNull()
            if (error is RuntimeException) {
                baseApiImpl.reportException(error)
            }
            return result
        } catch (e: RuntimeException) {
            baseApiImpl.reportException(e)
            throw e
        }
    }
}
