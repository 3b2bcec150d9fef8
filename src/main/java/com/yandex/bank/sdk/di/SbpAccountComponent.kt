/*
 * Builds the SBP account info fragment over one SbpAccountRepository that every fragment from this
 * component shares. Each fragment gets its own LocalDeeplinkResolver, used by both its view model
 * and its link resolver.
 */
package com.yandex.bank.sdk.di

import com.yandex.bank.core.navigation.toBundle
import com.yandex.bank.feature.deeplink.api.Deeplink
import com.yandex.bank.feature.main.api.SbpAccountInfoScreenParams
import com.yandex.bank.feature.main.internal.data.network.SbpAccountApi
import com.yandex.bank.feature.main.internal.data.network.SbpAccountRepository
import com.yandex.bank.feature.main.internal.screens.sbpAccount.SbpAccountInfoFragment
import com.yandex.bank.feature.main.internal.screens.sbpAccount.SbpAccountInfoViewModel
import deeplinks.DeeplinkParser
import deeplinks.DeeplinkResolver
import deeplinks.LocalDeeplinkResolver
import navigation.Router

/** The SBP account sheet's graph: its links go first to the sheet itself (its unbinding), the others [open] as screens. */
internal class SbpAccountComponent(sdkComponent: SdkComponent, private val router: Router, private val open: (Deeplink) -> Unit) {

    /**
     * Created once per component from the SDK's Retrofit.
     */
    private val repository = SbpAccountRepository(sdkComponent.retrofit.create(SbpAccountApi::class.java))

    fun fragment(params: SbpAccountInfoScreenParams): SbpAccountInfoFragment {
        // When this resolver's resolve returns false for a link's action, the link goes to open;
        // otherwise the sheet has already handled it.
        val localDeeplinkResolver = LocalDeeplinkResolver()
        return SbpAccountInfoFragment(
            object : SbpAccountInfoViewModel.Factory {
                override fun create(screenParams: SbpAccountInfoScreenParams) =
                    SbpAccountInfoViewModel(screenParams, repository, localDeeplinkResolver, router)
            },
            DeeplinkResolver(DeeplinkParser()) { if (!localDeeplinkResolver.resolve(it.action)) open(it) }
        ).apply { arguments = params.toBundle() }
    }
}
