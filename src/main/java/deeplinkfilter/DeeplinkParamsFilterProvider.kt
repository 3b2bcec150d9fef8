package deeplinkfilter

import com.yandex.bank.core.analytics.DeeplinkParamsFilter

/**
 * Which query parameters of a deeplink may be reported, by deeplink host.
 */
interface DeeplinkParamsFilterProvider {
    fun provideFilters(): Map<String, DeeplinkParamsFilter>
}
