package com.yandex.passport.internal.ui.domik.suggestions

import com.yandex.passport.internal.ui.EventError

internal class AccountSuggestionsViewModelOnSuggestedAccountSelected2(
    private val model: AccountSuggestionsViewModel
) : Function0<Unit> {
    override fun invoke() {
        // postValue may be called from any thread. Several posts before the main thread runs
        // deliver only the last.
        model.errorEvent.postValue(EventError("no auth methods"))
    }
}
