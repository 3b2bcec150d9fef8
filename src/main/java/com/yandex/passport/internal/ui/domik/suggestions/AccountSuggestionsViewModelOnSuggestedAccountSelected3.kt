package com.yandex.passport.internal.ui.domik.suggestions

import com.yandex.passport.internal.network.response.AccountSuggestResult
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.RegTrack

internal class AccountSuggestionsViewModelOnSuggestedAccountSelected3(
    private val model: AccountSuggestionsViewModel,
    private val selectedSuggestedAccount: AccountSuggestResult.SuggestedAccount,
    private val regTrack: RegTrack
) : Function1<RegTrack, Unit> {
    override fun invoke(track: RegTrack) {
        // Properties come from the incoming track, but the source comes from the regTrack captured
        // at construction. The two can differ.
        model.identifierViewModel.startAuthorization(
            AuthTrack.create(track.properties, null)
                .withLogin(
                    selectedSuggestedAccount.login,
                    false
                )
                .withDisplayName(selectedSuggestedAccount.displayName),
            regTrack.source
        )
    }
}
