/*
 * Runs one push-subscription action on the IO dispatcher. Each run gets the manager from its
 * provider with get(), then passes it to the given SubscriptionAction. SubscriptionAction calls
 * the matching manager method. Afterwards, preference storage is wiped whenever its stored version
 * differs from "7.39.0". SubscriptionAction is sealed, with two singleton actions and one that
 * carries a MasterAccount.
 */
package com.yandex.passport.internal.push

import com.dorvivex.darkside.cookies.domain.UseCase
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.storage.PreferenceStorage

internal class PassportPushRegistrationUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    private val preferenceStorage: PreferenceStorage,
    private val pushSubscriptionManager: uz0.a_2<GreatAgainPushSubscriptionManager>
) : UseCase<PassportPushRegistrationUseCase.SubscriptionAction, Unit>(
    coroutineDispatchers.io
) {
    override suspend fun run(params: SubscriptionAction) {
        val pushManager = pushSubscriptionManager.get()
        params.execute(pushManager)
        // This check runs only after execute returns normally. If the action throws, storage is
        // not cleared on that run.
        if ("7.39.0" != preferenceStorage.version()) {
            preferenceStorage.clear()
        }
    }

    sealed class SubscriptionAction {
        /**
         * Each subclass maps to exactly one manager call. Because the class is sealed, a new
         * action must be added here and must implement this method.
         */
        abstract suspend fun execute(pushSubscriptionManager: PushSubscriptionManager)

        object SubscribeAllAction : SubscriptionAction() {
            override suspend fun execute(pushSubscriptionManager: PushSubscriptionManager) {
                pushSubscriptionManager.subscribeAll()
            }
        }

        object SubscribeAction : SubscriptionAction() {
            override suspend fun execute(pushSubscriptionManager: PushSubscriptionManager) {
                pushSubscriptionManager.subscribe()
            }
        }

        class SubscribeForAccountAction(
            private val masterAccount: MasterAccount
        ) : SubscriptionAction() {
            override suspend fun execute(pushSubscriptionManager: PushSubscriptionManager) {
                pushSubscriptionManager.subscribeForAccount(masterAccount)
            }
        }
    }
}
