/*
 * Resets the pay button: closes the facade, hides the button, then refreshes for the current page.
 */
package com.yandex.plus.home.webview.home

internal suspend fun PlusHomeWebPresenter.updateTargetHandler() {
    payButtonFacade.onClose()
    viewStateOrThrow.hidePayButton()
    payButtonFacade.refresh(pageTag, pageId)
}
