/*
 * Holds an awaitingAuth flag that callers set. The flag resets to false on each user change, which
 * is collected in the view scope.
 */
package com.yandex.bank.sdk.navigation

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import userchange.UserChangedObserver
import viewscope.ViewScopeHolder

class BankAuthViewStateHolder(
    userChangedObserver: UserChangedObserver,
    viewScopeHolder: ViewScopeHolder,
) {

    var awaitingAuth = false

    init {
        userChangedObserver.changes
            .onEach { awaitingAuth = false }
            .launchIn(viewScopeHolder.scope)
    }
}
