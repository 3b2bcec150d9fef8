package com.yandex.plus.home.webview.home

/**
 * Подписывается на изменения аккаунта.
 */
internal suspend fun PlusHomeWebPresenter.subscribeOnAccountChanges() {
    // Refreshes the pay button for the current pageTag and pageId.
    payButtonFacade.refresh(pageTag, pageId)
}
