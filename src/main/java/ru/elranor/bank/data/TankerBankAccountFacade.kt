/*
 * Routes bank authorization requests to the host's auth provider, runs them on the navigator's
 * coroutine scope and reports success or failure back through the given task executor;
 * cancellation is ignored.
 */
package ru.elranor.bank.data

import bankauth.BankAccountFacade
import bankauth.TaskExecutor
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl

internal class TankerBankAccountFacade : BankAccountFacade {

    override fun onNeedAuthorize(taskExecutor: TaskExecutor) {
        TankerSdk.navigator.scopes.launch {
            AuthProviderImpl.requestAuth()
                .onSuccess {
                    taskExecutor.onSuccess()
                }.onFailure(taskExecutor::onFailure)
        }
    }

    override fun onAuthorizeCancel(resultListener: TaskExecutor) = Unit
}
