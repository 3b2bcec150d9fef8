package com.yandex.passport.internal.ui.domik.suggestions

import com.yandex.passport.internal.network.response.AccountSuggestResult
import com.yandex.passport.internal.ui.domik.RegTrack

internal class AccountSuggestionsViewModelOnSuggestedAccountSelected1(
    private val model: AccountSuggestionsViewModel,
    private val regTrack: RegTrack,
    private val selectedSuggestedAccount: AccountSuggestResult.SuggestedAccount
) : Function0<Unit> {
    /**
     * The track and account are fixed at construction, so every call authorizes the same uid.
     */
    override fun invoke() {
        model.authorizeNeoPhonishInteraction.authorize(regTrack, selectedSuggestedAccount.uid)
    }
}
