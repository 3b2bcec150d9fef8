/*
 * Handles each passport UID emitted to a NavigationFragment. A non-null UID adds the navigator's
 * current screen, if there is one, to the fragment container under its screen key; a null UID only
 * reports that the webview passport cookie warm-up was skipped.
 */
package com.yandex.bank.sdk.navigation

import androidx.fragment.app.commit
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import kotlinx.coroutines.flow.FlowCollector

internal class PassportUidCollector(
    private val fragment: NavigationFragment
) : FlowCollector<Long?> {
    override suspend fun emit(value: Long?) {
        if (value != null) {
            // binding must be initialized even when there is no current screen
            val binding = fragment.binding
            val screen = fragment.sdkRouter.navigator.getCurrentScreen()
            if (screen != null) {
                fragment.childFragmentManager
                    .commit(allowStateLoss = true) {
                        add(
                            binding.fragmentContainer.id,
                            screen.createFragment(fragment.fragmentFactory),
                            screen.screenKey
                        )
                        setReorderingAllowed(true)
                    }
            }
        } else {
            fragment.analyticsReporter.reportTechWebviewPassportCookieWarmUpSkipped(
                AppAnalyticsReporter.TechWebviewPassportCookieWarmUpSkippedReason.UID_IS_NULL
            )
        }
    }
}
