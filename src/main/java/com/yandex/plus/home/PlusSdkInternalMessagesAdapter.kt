/*
 * Builds a new web messages adapter on each call, always around the shared gson from
 * PlusSingleInstanceComponent.
 */
package com.yandex.plus.home

import com.yandex.plus.home.api.PlusSingleInstanceComponent
import com.yandex.plus.home.webview.bridge.PlusWebMessagesAdapter

internal object PlusSdkInternalMessagesAdapter : Function0<PlusWebMessagesAdapter> {
    override fun invoke(): PlusWebMessagesAdapter {
        return PlusWebMessagesAdapter(PlusSingleInstanceComponent.gson)
    }
}
