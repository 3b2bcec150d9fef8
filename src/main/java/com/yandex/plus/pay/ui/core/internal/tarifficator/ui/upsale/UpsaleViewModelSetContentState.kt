/*
 * Fetches the upsale and, if it is a PlusPayCompositeUpsale, stores it, reports it as shown and
 * publishes it as completed content.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.upsale

import com.yandex.plus.pay.api.model.PlusPayCompositeUpsale
import contentstate.ContentState

internal suspend fun UpsaleViewModel.setContentState() {
    // Any other result, null included, fails the is check and closes the view model.
    when (val contentState = upsaleProvider.getUpsale()) {
        is PlusPayCompositeUpsale -> {
            currentUpsale = contentState
            upsaleRouter.onShown(contentState)
            this.contentState.value = ContentState.Completed(contentState.toContentState())
        }
        else -> close()
    }
}
