/*
 * Empties the media browser's input field by clearing its editable text in place.
 */
package com.yandex.messaging.ui.chatinfo.mediabrowser.ui

import mediabrowserviews.MediaBrowserBrickBinding

internal suspend fun clearInputText(binding: MediaBrowserBrickBinding) {
    binding.inputField.text.clear()
}
