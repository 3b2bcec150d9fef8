/*
 * Lets code that takes an (event, params) callback report straight to Analytics.
 */
package ru.elranor.android.sdk.navigator.di.modules.payment

import ru.elranor.android.sdk.navigator.analytics.Analytics

internal object UrlVoiceHintsAnalytics : (String, Map<String, Any>) -> Unit {
    override fun invoke(event: String, params: Map<String, Any>) {
        Analytics.reportEvent(event, params)
    }
}
