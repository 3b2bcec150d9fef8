/*
 * Runs one auto-login attempt in a coroutine and routes the outcome to one of three outputs: a
 * final Result on resultFlow, an AccountReady event for an account that still needs a further
 * step, or a retry-required event. The smartlock path emits an account that needs no confirmation
 * directly as success. Any account that would otherwise be sent on as AccountReady ends in an
 * auto-login-impossible failure instead if it is a child account.
 */
package com.yandex.passport.internal.autologin

import android.content.Context
import com.yandex.passport.api.PassportAccount
import com.yandex.passport.api.PassportAccountType
import com.yandex.passport.api.PassportApi
import com.yandex.passport.api.exception.PassportAutoLoginImpossibleException
import com.yandex.passport.api.exception.PassportAutoLoginRetryRequiredException
import com.yandex.passport.api.limited.LimitedPassportApi
import com.yandex.passport.internal.entities.AccountInfo
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.properties.AutoLoginProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal class KNewAutologinPerformer(
    private val context: Context,
    private val limitedApi: LimitedPassportApi,
    private val passportApi: PassportApi,
    private val scope: CoroutineScope,
    private val resultFlow: MutableSharedFlow<Result<PassportAccount>>,
    private val accountReady: EventSender<AccountReady>,
    private val retryRequired: EventSender<PassportAutoLoginRetryRequiredException>
) {

    /**
     * Returns at once; the result arrives later through the flow or an event sender. Each call
     * starts its own coroutine, so the outputs of overlapping calls can arrive in any order.
     */
    fun launch(useSmartlock: Boolean, properties: AutoLoginProperties) {
        scope.launch {
            if (useSmartlock) {
                val smartlockAccountResult = limitedApi.tryAutoLogin(context, properties)
                // A retry-required failure goes only to retryRequired, so a collector of
                // resultFlow sees nothing for that attempt.
                smartlockAccountResult.onFailure { throwable ->
                    when (throwable) {
                        is PassportAutoLoginRetryRequiredException -> {
                            retryRequired.send(throwable)
                        }
                        else -> resultFlow.emit(Result.failure(throwable))
                    }
                }.onSuccess { smartlockAccount ->
                    if (!smartlockAccount.isConfirmationRequired) {
                        resultFlow.emit(Result.success(smartlockAccount.account))
                    } else if (smartlockAccount.account.accountType != PassportAccountType.CHILDISH) {
                        accountReady.send(AccountReady(properties, smartlockAccount.account))
                    } else {
                        emitAutoLoginImpossible()
                    }
                }
            } else {
                val account = limitedApi.tryAutoLogin(properties)
                if (account.isSuccess) {
                    val userAccount = account.getOrThrow()
                    if (userAccount.accountType != PassportAccountType.CHILDISH) {
                        accountReady.send(AccountReady(properties, userAccount))
                    } else {
                        emitAutoLoginImpossible()
                    }
                } else {
                    // Here isSuccess is false, so exceptionOrNull is non-null and the !! cannot
                    // throw.
                    resultFlow.emit(Result.failure<PassportAccount>(account.exceptionOrNull()!!))
                }
            }
        }
    }

    /**
     * Looks up the PassportAccount for the uid in AccountInfo; a failed input passes through
     * unchanged.
     */
    private suspend fun emitAutologinResult(result: Result<AccountInfo>) {
        val autoLoginResult: Result<PassportAccount> = result.fold(
            onSuccess = { passportApi.getAccount(it.uid) },
            onFailure = { Result.failure(it) }
        )
        scope.launch {
            resultFlow.emit(autoLoginResult)
        }
    }

    private suspend fun emitAutologinWithAccountResult(result: Result<Uid>) {
        val autoLoginResult: Result<PassportAccount> = result.fold(
            onSuccess = { passportApi.getAccount(it) },
            onFailure = { Result.failure(it) }
        )
        scope.launch {
            resultFlow.emit(autoLoginResult)
        }
    }

    // Child accounts cannot be used for auto login
    private fun emitAutoLoginImpossible() {
        // Emitting from a separate coroutine keeps the caller from suspending while the flow waits
        // to accept the value.
        scope.launch {
            resultFlow.emit(Result.failure(PassportAutoLoginImpossibleException("Accounts for auto login with provided filter not found")))
        }
    }
}
