/*
 * Turns an observed account flow into authorization states and reports account switches. After
 * startObserveAccountChange starts collecting, each account emission publishes a freshly built
 * state unless loggedOut is set, and plusAccountState hides the initial null. Any change in the
 * authorized plus id, including to or from no id, triggers plusInteractor.exists(). The loggedOut
 * flag overrides the account contents and makes every built state LoggedOut.
 */
package com.yandex.plus.home.api.authorization

import account.Account
import accountutils.AccountUtils
import authstate.AuthorizationCallback
import authstate.AuthorizationState
import bouncer.BouncerStateSerializer
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.home.badge.PlusInteractor
import com.yandex.plus.home.common.utils.collectInScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull

internal class AuthorizationStateInteractor(
    accountStateFlow: StateFlow<Account>,
    private val authorizationCallback: AuthorizationCallback,
    private val plusInteractor: PlusInteractor,
    mainDispatcher: CoroutineDispatcher,
) {
    private val accountState = accountStateFlow
    private val scope: CoroutineScope = CoroutineScope(mainDispatcher + BouncerStateSerializer.createJob())

    private val stateFlow = MutableStateFlow<AuthorizationState?>(null)
    /**
     * Subscribers see nothing until the first state is published.
     */
    val plusAccountState = stateFlow.filterNotNull()

    @Volatile
    var loggedOut = false

    /**
     * Starts null, so the first authorized account triggers exists() but an initial unauthorized
     * one does not.
     */
    @Volatile
    private var lastAccountId: Long? = null

    fun startObserveAccountChange() {
        collectInScope(accountState, scope) { _ ->
            PlusSdkLogger.debug(PlusLogTag.SDK, "handleAccountChange()")
            if (!loggedOut) {
                notifyListeners()
            }
            // When loggedOut is set, the id here is null, so a previously seen id still counts as
            // a change.
            val state = createState()
            val accountId = (state as? AuthorizationState.Authorized)?.plusId
            if (lastAccountId != accountId) {
                lastAccountId = accountId
                plusInteractor.exists()
            }
        }
    }

    fun getAccessToken(): String? {
        return AccountUtils.getAccessToken(accountState.value)
    }

    private fun notifyListeners() {
        PlusSdkLogger.debug(PlusLogTag.SDK, "notifyListeners()")
        stateFlow.value = createState()
    }

    private fun createState(): AuthorizationState {
        return if (loggedOut) {
            AuthorizationState.LoggedOut
        } else {
            val accessToken = AccountUtils.getAccessToken(accountState.value)
            val plusId = AccountUtils.getUid(accountState.value)

            // A blank token such as "  " counts as unauthorized, and so does a missing uid.
            if (accessToken == null || accessToken.isBlank() || plusId == null) {
                AuthorizationState.Unauthorized
            } else {
                AuthorizationState.Authorized(plusId, accessToken)
            }
        }
    }
}
